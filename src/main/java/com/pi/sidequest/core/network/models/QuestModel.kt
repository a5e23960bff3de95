/*
 * Describes a quest decoded from JSON by Gson: its location and radius, start and end dates,
 * tokens, nested prize models, and join and recharge state.
 */
package com.pi.sidequest.core.network.models

import com.google.gson.annotations.SerializedName
import com.pi.sidequest.core.models.Location
import com.pi.sidequest.core.models.QuestToken
import org.joda.time.DateTime

/**
 * The JSON key name maps to title and rewards maps to prizes; other snake_case keys map to their
 * camelCase properties. Instructions, both recharge fields and contributionsProgress are nullable.
 */
data class QuestModel(
    val id: String,
    @SerializedName("name") val title: String,
    val subtitle: String,
    val location: Location,
    val instructions: String?,
    val radius: Long,
    @SerializedName("rewards") val prizes: List<PrizeModel>,
    val type: Int,
    val tokens: List<QuestToken>,
    @SerializedName("start_date") val startDate: DateTime,
    @SerializedName("end_date") val endDate: DateTime,
    @SerializedName("has_ended") val hasEnded: Boolean,
    @SerializedName("recharge_time_hours") val rechargeTimeHours: Int?,
    @SerializedName("recharge_completion") val rechargeCompletion: DateTime?,
    @SerializedName("is_joined") val isJoined: Boolean,
    @SerializedName("contributions_progress") val contributionsProgress: Int?
)
