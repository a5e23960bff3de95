/*
 * Generic envelope for the message, data and success JSON fields. Because T is declared out, a
 * Response of a subtype can be used as a Response of its supertype.
 */
package com.pi.sidequest.core.network.responses

import com.google.gson.annotations.SerializedName

data class Response<out T>(
    @SerializedName("message")
    val message: String,

    @SerializedName("data")
    val data: T,

    @SerializedName("success")
    val success: Boolean
)
