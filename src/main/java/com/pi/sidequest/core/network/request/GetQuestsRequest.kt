/*
 * Request body holding coordinates and a since string, which Gson writes under the keys lat, lon
 * and since.
 */
package com.pi.sidequest.core.network.request

import com.google.gson.annotations.SerializedName

data class GetQuestsRequest(
    @SerializedName("lat") val latitude: Double,
    @SerializedName("lon") val longitude: Double,
    @SerializedName("since") val since: String,
)
