/*
 * Integer codes for quest types (1 to 12) and prize types (1 to 4). They are compared against
 * integer type fields such as PrizeModel.type.
 */
package com.pi.sidequest.core.network.models

object Constants {
    const val QUEST_TYPE_TRAIL = 1
    const val QUEST_TYPE_QUEST = 2
    const val QUEST_TYPE_TOUR = 3
    const val QUEST_TYPE_HIDDEN = 4
    const val QUEST_TYPE_PROMO = 5
    const val QUEST_TYPE_EVENT = 6
    const val QUEST_TYPE_FREE = 7
    const val QUEST_TYPE_TRIGGER = 8
    const val QUEST_TYPE_TRAFFIC = 9
    const val QUEST_TYPE_CROWD = 10
    const val QUEST_TYPE_RECHARGE = 11
    const val QUEST_TYPE_TRIVIA = 12

    /**
     * Prize codes restart at 1, so a value only has meaning once it is known whether it is a quest
     * type or a prize type.
     */
    const val PRIZE_TYPE_LIMITED = 1
    const val PRIZE_TYPE_RAFFLE = 2
    const val PRIZE_TYPE_INSTANT_WIN = 3
    const val PRIZE_TYPE_RANDOM = 4
}
