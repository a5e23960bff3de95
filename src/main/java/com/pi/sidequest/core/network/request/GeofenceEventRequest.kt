/*
 * Request body carrying a single token, which Gson writes under the key token_id.
 */
package com.pi.sidequest.core.network.request

import com.google.gson.annotations.SerializedName

data class GeofenceEventRequest(
    @SerializedName("token_id") val tokenId: String,
)
