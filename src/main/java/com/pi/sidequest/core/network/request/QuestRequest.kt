/*
 * Request body holding a single string id; no SerializedName annotation sets its key.
 */
package com.pi.sidequest.core.network.request

data class QuestRequest(
    val id: String,
)
