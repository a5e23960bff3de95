package com.pi.sidequest.core.models

/**
 * Representation of a question associated with a quest
 */
data class Question(
    val id: Int,
    val questId: Int,
    val question: String,
    val answers: List<Answer>,
    var answered: Boolean = false,
    var submittedAnswer: Answer? = null,
    var correct: Boolean? = null
)
