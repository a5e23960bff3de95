/*
 * Converts network PrizeModel objects into Prize domain objects, turning each integer prize type
 * code into a PrizeType. mapEntities sends every element through mapEntity, which copies the
 * fields and calls mapPrizeType. An unrecognized code throws IllegalArgumentException, and nothing
 * here catches it, so one bad prize aborts the whole list.
 */
package com.pi.sidequest.core.mappers

import com.pi.sidequest.core.enumerations.PrizeType
import com.pi.sidequest.core.models.Prize
import com.pi.sidequest.core.network.models.Constants
import com.pi.sidequest.core.network.models.PrizeModel

class PrizeMapper {

    fun mapPrizeType(type: Int): PrizeType {
        return when (type) {
            Constants.PRIZE_TYPE_LIMITED -> PrizeType.LIMITED
            Constants.PRIZE_TYPE_RAFFLE -> PrizeType.RAFFLE
            Constants.PRIZE_TYPE_INSTANT_WIN -> PrizeType.INSTANT_WIN
            Constants.PRIZE_TYPE_RANDOM -> PrizeType.RANDOM
            else -> throw IllegalArgumentException("Unknown prize type \"$type\"")
        }
    }

    fun mapEntities(prizes: List<PrizeModel>): List<Prize> {
        return prizes.map { mapEntity(it) }
    }

    fun mapEntity(prize: PrizeModel): Prize {
        // The arguments are positional, so their order must match the Prize constructor's
        // parameter order exactly.
        return Prize(prize.id, prize.name, mapPrizeType(prize.type), prize.amount, prize.vendor,
                prize.details, prize.redemptionCode, prize.qrCode, prize.expirationDate,
                prize.isWinner, prize.isRedeemed, prize.drawDate, prize.oddsOfWinning,
                prize.contributionTarget)
    }
}
