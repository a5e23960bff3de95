/*
 * Converts network QuestModel objects into Quest domain objects and decodes the integer quest type
 * into a QuestTypeModel. mapEntities sends each model through mapEntity, which also builds the
 * quest's prizes with a PrizeMapper. An unknown quest type or prize type makes mapEntity log the
 * IllegalArgumentException and leave that quest out, so the output can be shorter than the input.
 */
package com.pi.sidequest.core.mappers

import com.pi.sidequest.core.enumerations.QuestType
import com.pi.sidequest.core.models.Quest
import com.pi.sidequest.core.models.QuestTypeModel
import com.pi.sidequest.core.network.models.Constants
import com.pi.sidequest.core.network.models.QuestModel
import timber.log.Timber

class QuestMapper {

    /**
     * An unknown code throws instead of falling back to a default, and callers decide what to do:
     * mapEntity here and PrizeProgressMapper catch it.
     */
    fun mapQuestType(type: Int): QuestTypeModel {
        return when (type) {
            Constants.QUEST_TYPE_TRAIL -> QuestTypeModel.create(QuestType.TRAIL)
            // Two separate server codes both map to LOCATION, so this mapping cannot be reversed.
            Constants.QUEST_TYPE_QUEST, Constants.QUEST_TYPE_PROMO -> QuestTypeModel.create(QuestType.LOCATION)
            Constants.QUEST_TYPE_HIDDEN -> QuestTypeModel.create(QuestType.HIDDEN)
            Constants.QUEST_TYPE_EVENT -> QuestTypeModel.create(QuestType.EVENT)
            Constants.QUEST_TYPE_TRIGGER -> QuestTypeModel.create(QuestType.TRIGGER)
            Constants.QUEST_TYPE_TRAFFIC -> QuestTypeModel.create(QuestType.TRAFFIC)
            Constants.QUEST_TYPE_CROWD -> QuestTypeModel.create(QuestType.CROWD)
            Constants.QUEST_TYPE_RECHARGE -> QuestTypeModel.create(QuestType.RECHARGE)
            Constants.QUEST_TYPE_TRIVIA -> QuestTypeModel.create(QuestType.TRIVIA)
            else -> throw IllegalArgumentException("Unknown quest type \"$type\"")
        }
    }


    fun mapEntities(source: List<QuestModel>): List<Quest> {
        return source.mapNotNull { mapEntity(it) }
    }

    fun mapEntity(source: QuestModel): Quest? {
        // A new PrizeMapper is created for each quest; it holds no state, so nothing carries over
        // between calls.
        val prizeMapper = PrizeMapper()
        return try {
            // Named arguments make the order irrelevant. toMutableList gives prizes and tokens new
            // lists that are separate from the model's lists.
            Quest(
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
        } catch (e: IllegalArgumentException) {
            Timber.e(e)
            null
        }
    }
}
