/*
 * Request body sending one token under the JSON key firebase_token.
 */
package com.pi.sidequest.core.network.request

import com.google.gson.annotations.SerializedName

data class RegisterFirebaseRequest(
    @SerializedName("firebase_token") val token: String,
)
