package com.pi.sidequest.core.enumerations

/**
 * RANDOM has no code in QuestMapper.mapQuestType, so mapping never yields it.
 */
enum class QuestType {
    CROWD,
    EVENT,
    HIDDEN,
    LOCATION,
    RANDOM,
    RECHARGE,
    TRAFFIC,
    TRAIL,
    TRIGGER,
    TRIVIA
}
