/*
 * One answer option; its text comes from the JSON key answer_text.
 */
package com.pi.sidequest.core.network.models

import com.google.gson.annotations.SerializedName

data class AnswerModel(
    val id: Int,
    @SerializedName("answer_text") val answer: String
)
