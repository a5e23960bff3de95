package com.pi.sidequest.core.mappers

import com.pi.sidequest.core.enumerations.QuestType
import com.pi.sidequest.core.models.Quest
import com.pi.sidequest.core.models.QuestTypeModel
import com.pi.sidequest.core.network.models.QuestModel
import timber.log.Timber

class QuestMapper {

    /**
     * Codes 2 and 5 both map to LOCATION. Codes 3 and 7 are absent and throw like any other
     * unknown code.
     */
    fun mapQuestType(type: Int): QuestTypeModel {
        return when (type) {
            1 -> QuestTypeModel.create(QuestType.TRAIL)
            2, 5 -> QuestTypeModel.create(QuestType.LOCATION)
            4 -> QuestTypeModel.create(QuestType.HIDDEN)
            6 -> QuestTypeModel.create(QuestType.EVENT)
            8 -> QuestTypeModel.create(QuestType.TRIGGER)
            9 -> QuestTypeModel.create(QuestType.TRAFFIC)
            10 -> QuestTypeModel.create(QuestType.CROWD)
            11 -> QuestTypeModel.create(QuestType.RECHARGE)
            12 -> QuestTypeModel.create(QuestType.TRIVIA)
            else -> throw IllegalArgumentException("Unknown quest type \"$type\"")
        }
    }


    /**
     * Quests that fail to map are logged and left out, so the result may be shorter than source.
     */
    fun mapEntities(source: List<QuestModel>): List<Quest> {
        return source.mapNotNull { mapEntity(it) }
    }

    /**
     * Returns null if the quest type or any prize type is unknown, so one bad prize drops the
     * whole quest.
     */
    fun mapEntity(source: QuestModel): Quest? {
        val prizeMapper = PrizeMapper()
        return try {
            val quest = Quest(
                id = source.id,
                title = source.title,
                subtitle = source.subtitle,
                location = source.location,
                instructions = source.instructions,
                radius = source.radius,
                prizes = prizeMapper.mapEntities(source.prizes).toMutableList(),
                type = mapQuestType(source.type),
                startDate = source.startDate,
                endDate = source.endDate,
                hasEnded = source.hasEnded,
                rechargeTimeHours = source.rechargeTimeHours,
                tokens = source.tokens.toMutableList(),
                isJoined = source.isJoined,
                rechargeCompletion = source.rechargeCompletion,
                contributionsProgress = source.contributionsProgress)
            return quest
        } catch (e: IllegalArgumentException) {
            Timber.e(e)
            null
        }
    }
}
