/*
 * Models a questions reply: a message plus a data object that wraps the list of question models.
 */
package com.pi.sidequest.core.network.responses

import com.pi.sidequest.core.network.models.QuestionModel

class GetQuestionsResponse(val data: Data, message: String) : BaseResponse(message) {
    inner class Data(val questions: List<QuestionModel>)
}
