/*
 * Converts PrizeProgressModel records into PrizeProgress objects, reusing PrizeMapper and
 * QuestMapper to decode the prize and quest type codes. A record with an unknown code of either
 * kind is logged and dropped instead of failing the whole batch.
 */
package com.pi.sidequest.core.mappers

import com.pi.sidequest.core.models.PrizeProgress
import com.pi.sidequest.core.network.models.PrizeProgressModel
import timber.log.Timber

class PrizeProgressMapper {

    private val questMapper = QuestMapper()
    private val prizeMapper = PrizeMapper()


    fun mapPrizeProgress(source: List<PrizeProgressModel>): List<PrizeProgress> {
        // mapNotNull skips every record for which mapEntity returned null, so the result can be
        // shorter than the input.
        return source.mapNotNull { mapEntity(it) }
    }

    private fun mapEntity(model: PrizeProgressModel): PrizeProgress? {
        return try {
            PrizeProgress(model.availableCount, model.drawDate, model.hasWon, model.oddsOfWinning,
                model.prizeId, model.prizeName, prizeMapper.mapPrizeType(model.prizeType),
                model.questId, model.questName, questMapper.mapQuestType(model.questType),
                model.contributionsTarget, model.tokensFoundCount, model.tokensTotalCount,
                model.totalRaffleEntries, model.contributionsProgress,
                model.totalQuestionsCount, model.totalQuestionsAnsweredCount)
        } catch (e: IllegalArgumentException) {
            Timber.e(e)
            null
        }
    }
}
