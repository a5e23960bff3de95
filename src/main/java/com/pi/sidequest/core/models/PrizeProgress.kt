/*
 * Describes progress toward one prize in a quest and derives display values from it: a completion
 * percentage, a marker icon from the quest type, and odds text.
 */
package com.pi.sidequest.core.models

import com.pi.sidequest.core.enumerations.PrizeType
import com.pi.sidequest.core.enumerations.QuestType

import org.joda.time.DateTime

data class PrizeProgress(
    val availableCount: Int,
    val drawDate: DateTime?,
    val hasWon: Boolean,
    val oddsOfWinning: Float?,
    val prizeId: String,
    val prizeName: String,
    val prizeType: PrizeType,
    val questId: Int,
    val questName: String,
    val questType: QuestTypeModel,
    val contributionsTarget: Int?,
    val tokensFoundCount: Int,
    val tokensTotalCount: Int,
    val totalRaffleEntries: Int,
    val contributionsProgress: Int?,
    val totalQuestionsCount: Int?,
    val totalQuestionsAnsweredCount: Int?
) {

    /**
     * A won prize counts as 100 regardless of progress.
     */
    val completion : Float get() {
        return if (hasWon) 100f
        else {
            // Trivia quests use answered questions and others use found tokens; a null answered
            // count reads as 0 and a null total as 1, so 3 of 4 tokens gives 75.
            val (value, total) = if (questType.type === QuestType.TRIVIA) {
                Pair(totalQuestionsAnsweredCount?.toFloat() ?: 0f, totalQuestionsCount ?: 1)
            }
            else {
                Pair(tokensFoundCount.toFloat(), tokensTotalCount)
            }
            (value / total)*100
        }
    }

    val markerIcon get() = questType.questMedallion

    /**
     * Odds are truncated, so 12.7 shows as "1:12 of winning".
     */
    val probabilityText get() = "1:${oddsOfWinning?.toInt()} of winning"

    val rewardMessage get() = ""
}
