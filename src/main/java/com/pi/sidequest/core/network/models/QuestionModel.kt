/*
 * Gson-decoded question with its list of answers; the JSON keys quest_id and question_text map to
 * questId and question.
 */
package com.pi.sidequest.core.network.models

import com.google.gson.annotations.SerializedName

data class QuestionModel(
    val id: Int,
    @SerializedName("quest_id")
    val questId: Int,
    @SerializedName("question_text") val question: String,
    val answers: List<AnswerModel>
)
