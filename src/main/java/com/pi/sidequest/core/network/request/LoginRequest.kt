package com.pi.sidequest.core.network.request

import com.google.gson.annotations.SerializedName

/**
 * Keys match property names.
 */
data class LoginRequest(
    @SerializedName("email") val email: String,
    @SerializedName("password") val password: String,
)
