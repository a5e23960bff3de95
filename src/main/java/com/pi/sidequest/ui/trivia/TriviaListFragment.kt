/*
 * Shows the trivia questions of the repository's active quest in a vertical list, with a close
 * button that pops this screen off the back stack. The active quest is read once when the view is
 * created and stored in a field. Both the question loading and answerQuestion use that field, so
 * neither can run before onViewCreated. On every resume, a coroutine reloads the questions,
 * replaces the list adapter, shows the empty-state message when the result is null or empty, and
 * hides the loading spinner.
 */
package com.pi.sidequest.ui.trivia

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pi.general.hide
import com.pi.general.toggleVisibility
import com.pi.sidequest.R
import com.pi.sidequest.core.analytics.ScreenAnalytic
import com.pi.sidequest.core.models.Quest
import com.pi.sidequest.ui.AbstractBaseFragment
import com.pi.sidequest.ui.main.MainActivity
import kotlinx.coroutines.launch

class TriviaListFragment : AbstractBaseFragment<MainActivity>() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? = inflater.inflate(R.layout.fragment_trivia_list, container, false)

    private lateinit var quest: Quest

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The non-null assertion throws if no quest is active when the view is built.
        quest = repository.activeQuest!!
        val rvQuestions = requireView().findViewById<RecyclerView>(R.id.rvQuestions)
        rvQuestions.layoutManager = LinearLayoutManager(requireContext())

        requireView().findViewById<AppCompatImageView>(R.id.ivClose).setOnClickListener {
            parentActivity?.supportFragmentManager?.popBackStack()
        }
    }

    /**
     * Answers go under the quest id captured in onViewCreated, and the call suspends until the
     * repository returns.
     */
    suspend fun answerQuestion(questionId: Int, answerId: Int) =
        repository.answerQuestion(quest.id, questionId, answerId)


    override fun onResume() {
        super.onResume()
        launch {
            val questions = repository.getQuestions(quest.id)
            val rvQuestions = requireView().findViewById<RecyclerView>(R.id.rvQuestions)
            // A new adapter is built on each resume, so the list shows the latest fetch and
            // receives this fragment along with the questions.
            rvQuestions.adapter = TriviaListAdapter(this@TriviaListFragment, questions)
            // The empty-state message is shown only when there are no questions
            val tvMessage = requireView().findViewById<AppCompatTextView>(R.id.tvMessage)
            tvMessage.toggleVisibility(questions.isNullOrEmpty())
            val pbLoading = requireView().findViewById<ProgressBar>(R.id.pbLoading)
            pbLoading.hide()
        }
    }

    override fun getScreenNameForAnalytics(): ScreenAnalytic
        = ScreenAnalytic.QUEST_TOKENS

    override fun getFragmentTitle(): String = ""
}
