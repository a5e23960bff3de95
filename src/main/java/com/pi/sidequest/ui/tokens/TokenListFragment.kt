/*
 * Full-screen list of the active quest's tokens, read from the repository when the view is created
 * and handed to TokenListAdapter with a LinearLayoutManager. The close icon pops the parent
 * activity's fragment back stack to leave the screen.
 */
package com.pi.sidequest.ui.tokens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pi.sidequest.R
import com.pi.sidequest.core.analytics.ScreenAnalytic
import com.pi.sidequest.core.enumerations.QuestType
import com.pi.sidequest.ui.AbstractBaseFragment
import com.pi.sidequest.ui.main.MainActivity

class TokenListFragment: AbstractBaseFragment<MainActivity>() {
    override fun getScreenNameForAnalytics() = ScreenAnalytic.QUEST_TOKENS
    override fun getFragmentTitle(): String = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_token_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Requires an active quest by this point; a null one throws here.
        val quest = repository.activeQuest!!
        requireView().findViewById<RecyclerView>(R.id.rvLocations).layoutManager = LinearLayoutManager(requireContext())
        // The hidden flag comes from the quest's type, so it is the same for every token row.
        requireView().findViewById<RecyclerView>(R.id.rvLocations).adapter = TokenListAdapter(quest.tokens, quest.type.type == QuestType.HIDDEN)
        requireView().findViewById<AppCompatImageView>(R.id.ivClose).setOnClickListener {
            // Does nothing if the parent activity is already gone.
            parentActivity?.supportFragmentManager?.popBackStack()
        }
    }
}
