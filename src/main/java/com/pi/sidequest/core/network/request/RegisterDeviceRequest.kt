/*
 * Request body holding a device token; device_type is 2 unless the caller passes another value.
 */
package com.pi.sidequest.core.network.request

import com.google.gson.annotations.SerializedName

data class RegisterDeviceRequest(
    @SerializedName("device_token") val deviceToken: String,
    @SerializedName("device_type") val deviceType: Int = 2,
)
