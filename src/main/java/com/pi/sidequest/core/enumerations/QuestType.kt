/*
 * Enumerates quest kinds and groups some of them into fixed lists that callers can check
 * membership against.
 */
package com.pi.sidequest.core.enumerations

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

/**
 * CROWD and TRIGGER appear in all three lists below.
 */
val questsWithContributions = listOf(QuestType.CROWD, QuestType.TRIGGER)
val questsWithExitEvents = listOf(QuestType.CROWD, QuestType.TRIVIA, QuestType.TRIGGER)
val automatedCollectionQuests = listOf(QuestType.TRAIL, QuestType.TRIGGER, QuestType.CROWD, QuestType.TRIVIA)
