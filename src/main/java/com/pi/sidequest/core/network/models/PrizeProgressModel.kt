/*
 * Holds one prize-progress record decoded from JSON by Gson, with each SerializedName annotation
 * mapping a snake_case key onto a Kotlin property. It carries the draw date, odds, winner flag,
 * raffle entries and counts for tokens, contributions and questions.
 */
package com.pi.sidequest.core.network.models

import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime

/**
 * The is_winner key surfaces as hasWon, so Kotlin callers must use that name. Properties typed
 * with a question mark, such as drawDate, oddsOfWinning and the contribution and question counts,
 * can hold null, while the rest are declared non-null.
 */
data class PrizeProgressModel(
    @SerializedName("available_count") val availableCount: Int,
    @SerializedName("draw_date") val drawDate: DateTime?,
    @SerializedName("is_winner") val hasWon: Boolean,
    @SerializedName("odds_of_winning") val oddsOfWinning: Float?,
    @SerializedName("prize_id") val prizeId: String,
    @SerializedName("prize_name") val prizeName: String,
    @SerializedName("prize_type") val prizeType: Int,
    @SerializedName("quest_id") val questId: Int,
    @SerializedName("quest_name") val questName: String,
    @SerializedName("quest_type") val questType: Int,
    @SerializedName("contributions_target") val contributionsTarget: Int?,
    @SerializedName("tokens_found_count") val tokensFoundCount: Int,
    @SerializedName("tokens_total_count") val tokensTotalCount: Int,
    @SerializedName("total_raffle_entries") val totalRaffleEntries: Int,
    @SerializedName("contributions_progress") val contributionsProgress: Int?,
    @SerializedName("total_questions_count") val totalQuestionsCount: Int?,
    @SerializedName("total_questions_answered_count") val totalQuestionsAnsweredCount: Int?
)
