@file:JvmName("QuestTypeKt")

package com.pi.sidequest.core.enumerations

/**
 * CROWD and TRIGGER appear in all three lists below.
 */
val questsWithContributions = listOf(QuestType.CROWD, QuestType.TRIGGER)
val questsWithExitEvents = listOf(QuestType.CROWD, QuestType.TRIVIA, QuestType.TRIGGER)
val automatedCollectionQuests = listOf(QuestType.TRAIL, QuestType.TRIGGER, QuestType.CROWD, QuestType.TRIVIA)
