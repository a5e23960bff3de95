/*
 * Models the reply to an answered question, reading whether it was correct from the
 * "answer_correct" JSON field, plus the message.
 */
package com.pi.sidequest.core.network.responses

import com.google.gson.annotations.SerializedName

class AnswerQuestionResponse(val data: Data, message: String)  : BaseResponse(message) {
    inner class Data(@SerializedName("answer_correct")val correct: Boolean)
}
