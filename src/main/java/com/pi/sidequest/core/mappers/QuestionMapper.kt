/*
 * Converts network question models, with their nested answer lists, into Question and Answer
 * objects by copying fields. No type codes are decoded and no element is filtered out, so the
 * output keeps the input's count and order.
 */
package com.pi.sidequest.core.mappers

import com.pi.sidequest.core.models.Answer
import com.pi.sidequest.core.models.Question
import com.pi.sidequest.core.network.models.AnswerModel
import com.pi.sidequest.core.network.models.QuestionModel

class QuestionMapper {

    fun mapQuestions(models: List<QuestionModel>): List<Question> {
        return models.map {
            Question(
                    id = it.id,
                    questId = it.questId,
                    question = it.question,
                    answers = mapAnswers(it.answers)
            )
        }
    }

    private fun mapAnswers(models: List<AnswerModel>): List<Answer> {
        return models.map { mapAnswer(it) }
    }

    private fun mapAnswer(model: AnswerModel): Answer {
        return Answer(
                id = model.id,
                answer = model.answer
        )
    }
}
