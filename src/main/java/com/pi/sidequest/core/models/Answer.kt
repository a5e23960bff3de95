/*
 * Immutable pair of an answer's numeric id and its text.
 */
package com.pi.sidequest.core.models

data class Answer(
        val id: Int,
        val answer: String
)
