/*
 * Shows trivia questions as rows, each with a nested list of answer buttons, and submits the
 * tapped answer through the owning fragment. A tap travels from AnswerViewHolder through
 * AnswersAdapter's weak reference to QuestionHolder.questionAnswered, which shows a loading
 * overlay and launches the request in the fragment's coroutine scope. The result is written into
 * the Question object itself, so a row bound later draws the answered state straight from
 * bindView. Both the fragment and the holder are held weakly, and every fragment call is
 * null-safe.
 */
package com.pi.sidequest.ui.trivia

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.pi.general.hide
import com.pi.general.show
import com.pi.sidequest.R
import com.pi.sidequest.core.models.Answer
import com.pi.sidequest.core.models.Question

import java.lang.ref.WeakReference

import kotlinx.coroutines.launch

class TriviaListAdapter(fragment: TriviaListFragment, private val questions: List<Question>):
    RecyclerView.Adapter<TriviaListAdapter.QuestionHolder>() {
    /**
     * Weak, so the adapter and its rows do not keep a destroyed fragment reachable; get() returns
     * null once it is collected.
     */
    val fragment = WeakReference(fragment)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuestionHolder {
        return QuestionHolder(parent)
    }

    override fun getItemCount(): Int = questions.size

    override fun onBindViewHolder(holder: QuestionHolder, position: Int) {
        holder.bindView(questions[position])
    }

    inner class QuestionHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.cell_question, parent, false)
    ) {
        /**
         * The question this row shows now; an answer that returns after the row was rebound to
         * another question is stored in its own question but not drawn here.
         */
        private var boundQuestion: Question? = null

        fun bindView(question: Question) {
            boundQuestion = question
            // Hides an overlay a reused row may still show from a pending answer to another
            // question.
            itemView.findViewById<FrameLayout>(R.id.vLoading).hide()
            itemView.findViewById<AppCompatTextView>(R.id.tvQuestion).text = question.question
            if (question.answered) {
                displayAnswered(question)
            } else {
                // A fresh answers adapter on each bind ties every button to this question.
                itemView.findViewById<RecyclerView>(R.id.rvAnswers).adapter = AnswersAdapter(this, question, question.answers)
                // A reused row may have shown an answered question.
                itemView.findViewById<RecyclerView>(R.id.rvAnswers).show()
                itemView.findViewById<AppCompatTextView>(R.id.tvPrize).show()
                listOf(R.id.tvAnswerCorrect, R.id.tvAnswerCorrectMessage, R.id.tvSubmittedAnswer)
                    .forEach { itemView.findViewById<AppCompatTextView>(it).text = null }
            }
        }

        fun questionAnswered(question: Question, submitAnswer: Answer) {
            itemView.findViewById<FrameLayout>(R.id.vLoading).show()
            fragment.get()?.launch {
                // Null if the fragment is gone by now; the value is stored as it is.
                val response = fragment.get()?.answerQuestion(question.id, submitAnswer.id)

                question.answered = true
                // correct may end up null; displayAnswered treats anything other than true as
                // incorrect.
                question.correct = response
                question.submittedAnswer = submitAnswer

                // Identity check: if the row was rebound from question A to question B while A's
                // request ran, A is still updated but B's row is left untouched, and A draws its
                // answered state the next time it is bound.
                if (boundQuestion === question) {
                    displayAnswered(question)
                    itemView.findViewById<FrameLayout>(R.id.vLoading).hide()
                }
            }
        }

        fun displayAnswered(question: Question) {
            if (question.correct == true) {
                itemView.findViewById<AppCompatTextView>(R.id.tvAnswerCorrect).text = fragment.get()?.getString(R.string.quest_trivia_correct)
                itemView.findViewById<AppCompatTextView>(R.id.tvAnswerCorrectMessage).text = fragment.get()?.getString(R.string.quest_trivia_correct_message)
            } else {
                itemView.findViewById<AppCompatTextView>(R.id.tvAnswerCorrect).text = fragment.get()?.getString(R.string.quest_trivia_incorrect)
                itemView.findViewById<AppCompatTextView>(R.id.tvAnswerCorrectMessage).text = fragment.get()?.getString(R.string.quest_trivia_incorrect_message)
            }
            // Requires submittedAnswer on any answered question; questionAnswered sets it before
            // calling here.
            itemView.findViewById<AppCompatTextView>(R.id.tvSubmittedAnswer).text = fragment.get()?.getString(R.string.quest_trivia_your_answer, question.submittedAnswer!!.answer)
            itemView.findViewById<AppCompatTextView>(R.id.tvPrize).hide()
            itemView.findViewById<RecyclerView>(R.id.rvAnswers).hide()
        }
    }

    inner class AnswersAdapter(parent: QuestionHolder, private val question: Question, private val answers: List<Answer>):
        RecyclerView.Adapter<AnswersAdapter.AnswerViewHolder>() {
        val questionHolder = WeakReference(parent)
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AnswerViewHolder {
            return AnswerViewHolder(parent)
        }

        override fun getItemCount(): Int = answers.size

        override fun onBindViewHolder(holder: AnswerViewHolder, position: Int) {
            holder.bindView(answers[position])
        }

        inner class AnswerViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.cell_answer, parent, false)
        ) {
            fun bindView(answer: Answer) {
                itemView.findViewById<AppCompatButton>(R.id.bAnswer).text = answer.answer
                itemView.findViewById<AppCompatButton>(R.id.bAnswer).setOnClickListener {
                    // Passes this adapter's question with the tapped answer; nothing happens if
                    // the holder has been collected.
                    questionHolder.get()?.questionAnswered(question, answer)
                }
            }
        }
    }
}
