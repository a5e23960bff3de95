/*
 * Shows one quest from a list passed in the fragment arguments, with its title, dates, directive
 * and prizes, and lets the user join, leave, decline or close it. newInstance builds the argument
 * bundle. onViewCreated reads the list and position from it, and initDetails fills the views and
 * wires the buttons. Join, leave and decline each launch a coroutine that shows the loading
 * overlay, calls the repository and then closes or moves on. Moving between quests swaps in a
 * fresh instance built from the current list and the target position, so this fragment's views are
 * never rebound.
 */
package com.pi.sidequest.ui.quest

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pi.general.hide
import com.pi.general.show
import com.pi.sidequest.R
import com.pi.sidequest.core.analytics.ActionAnalytic
import com.pi.sidequest.core.analytics.AnalyticsManager
import com.pi.sidequest.core.analytics.ScreenAnalytic
import com.pi.sidequest.core.enumerations.QuestType
import com.pi.sidequest.core.models.Quest
import com.pi.sidequest.ui.AbstractBaseFragment
import com.pi.sidequest.ui.main.MainActivity
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

class QuestDetailsFragment: AbstractBaseFragment<MainActivity>() {

    /**
     * Position of the shown quest in the argument list; it stays fixed for this instance and is
     * the base for the wrap-around in transitionToNextQuest.
     */
    private val index: Int by lazy { requireArguments().getInt(EXTRA_IND) }
    private lateinit var quest: Quest
    /**
     * Starts as the full argument list; joinQuest may replace it with a shorter copy before
     * navigating.
     */
    private lateinit var quests: List<Quest>

    override fun getScreenNameForAnalytics(): ScreenAnalytic
        = ScreenAnalytic.QUEST_DETAILS
    override fun getFragmentTitle(): String
        = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_quest_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both reads assume the fragment was created through newInstance; without that bundle, the
        // non-null assertions throw here.
        val quests: ArrayList<Quest> = requireArguments()
            .getParcelableArrayList(EXTRA_QUEST)!!
        quest = quests[requireArguments().getInt(EXTRA_IND)]

        this.quests = requireArguments().getParcelableArrayList<Quest>(EXTRA_QUEST)!!

        initDetails()
    }

    private fun initDetails(){
        requireView().findViewById<AppCompatTextView>(R.id.tvQuestDescription)
            .text = quest.instructions
        requireView().findViewById<AppCompatTextView>(R.id.tvQuestTitle)
            .text = quest.title
        requireView().findViewById<AppCompatTextView>(R.id.tvQuestDates)
            .text = getString(R.string.quest_dates, quest.startDate.toString(DATE_FORMAT), quest.endDate.toString(DATE_FORMAT))

        // For RECHARGE, the recharge hours serve as both the plural quantity and the format
        // argument, so a value of 1 picks the singular form and 5 the plural. That path needs
        // rechargeTimeHours to be non-null.
        requireView().findViewById<AppCompatTextView>(R.id.tvQuestDirective).text = when(quest.type.type){
            QuestType.RECHARGE -> {
                    resources.getQuantityString(quest.type.questDirective, quest.rechargeTimeHours!!, quest.rechargeTimeHours!!)
            }
            else -> getString(quest.type.questDirective)
        }

        val rvPrizes = requireView().findViewById<RecyclerView>(R.id.rvPrizes)
        rvPrizes.layoutManager = LinearLayoutManager(requireContext())
        rvPrizes.adapter = QuestRewardDetailsAdapter(this, quest.prizes, quest)

        // A joined quest turns the play button into a leave button and hides the decline option.
        if (quest.isJoined){
            requireView().findViewById<AppCompatButton>(R.id.bPlay)
                .text = getString(R.string.leave)
            requireView().findViewById<AppCompatButton>(R.id.bNoThanks)
                .hide()
        }

        // isJoined is checked at click time, so the same button joins or leaves depending on the
        // quest's current state.
        requireView().findViewById<AppCompatButton>(R.id.bPlay).setOnClickListener { if (!quest.isJoined) joinQuest() else leaveQuest() }
        requireView().findViewById<AppCompatButton>(R.id.bNoThanks).setOnClickListener { denyQuest() }
        requireView().findViewById<AppCompatImageView>(R.id.ivClose).setOnClickListener { close() }

        // Arrows only appear when there is another quest to move to.
        if (quests.size > 1) {
            requireView().findViewById<AppCompatImageView>(R.id.ivLeftArrow).show()
            requireView().findViewById<AppCompatImageView>(R.id.ivRightArrow).show()
            requireView().findViewById<AppCompatImageView>(R.id.ivLeftArrow).setOnClickListener { transitionToNextQuest(false) }
            requireView().findViewById<AppCompatImageView>(R.id.ivRightArrow).setOnClickListener { transitionToNextQuest(true) }
        } else {
            requireView().findViewById<AppCompatImageView>(R.id.ivLeftArrow).hide()
            requireView().findViewById<AppCompatImageView>(R.id.ivRightArrow).hide()
        }
    }

    private fun joinQuest() = launch {
        try {
            requireView().findViewById<FrameLayout>(R.id.vLoading).show()
            repository.joinQuest(quest.id)
            AnalyticsManager.instance?.reportAction(ActionAnalytic.JOIN_QUEST)
            // Drops the joined quest from the list before navigating, so the next fragment only
            // offers quests not yet joined. With index 1 in a list of three, the list shrinks to
            // two and moving back lands on position 0.
            quests = quests.filter { it.id != quest.id }
            transitionToNextQuest(false)
            requireView().findViewById<FrameLayout>(R.id.vLoading).hide()
        } catch(e: CancellationException) {
        } catch(e: Exception){
            parentActivity?.showError(e)
            requireView().findViewById<FrameLayout>(R.id.vLoading).hide()
        }
    }

    private fun leaveQuest() = launch {
        requireView().findViewById<FrameLayout>(R.id.vLoading).show()
        try {
            repository.leaveQuest(quest.id)
            close()
        } catch (e: CancellationException){
        } catch (e: Exception){
            parentActivity?.showError(e)
            requireView().findViewById<FrameLayout>(R.id.vLoading).hide()
        }
    }

    /**
     * close runs only after the repository call returns.
     */
    private fun denyQuest() = launch {
        requireView().findViewById<FrameLayout>(R.id.vLoading).show()
        repository.denyQuest(quest.id)
        close()
    }

    private fun transitionToNextQuest(increment: Boolean) {
        // Wraps around at both ends. With three quests, moving forward from index 2 gives 0, and
        // moving back from index 0 gives lastIndex, which is 2.
        val ind = if (increment && index + 1 < quests.size) index + 1
        else if (!increment && index - 1 >= 0) index - 1
        else if (increment && index + 1 >= quests.size) 0
        else if (!increment && index - 1 < 0) quests.lastIndex
        else index

        // An empty list, possible after joining the last quest, closes the screen instead of
        // navigating.
        if (quests.isEmpty()) close()
        else next(ind, increment)
    }

    private fun next(position: Int, increment: Boolean){
        // Forward moves enter from the left and exit to the right; backward moves use the mirror
        // pair.
        val inAnimation = if (increment) R.anim.enter_from_left else R.anim.enter_from_right
        val outAnimation = if (increment) R.anim.exit_to_right else R.anim.exit_to_left

        // Replaces this fragment in the holder with a new instance carrying the current list, so
        // any filtering done in joinQuest carries over.
        parentActivity?.supportFragmentManager?.beginTransaction()
            ?.setCustomAnimations(inAnimation, outAnimation)
            ?.remove(this)
            ?.replace(R.id.flFragmentHolder, newInstance(quests, position))
            ?.commit()
    }

    companion object {
        const val EXTRA_QUEST = "EXTRA_QUEST"
        const val EXTRA_IND = "EXTRA_IND"
        /**
         * Pattern for the start and end dates: full month name, day, 12-hour hour and AM/PM
         * marker.
         */
        private const val DATE_FORMAT = "MMMM d, h a"

        fun newInstance(quests: List<Quest>): QuestDetailsFragment = newInstance(quests, 0)

        fun newInstance(quests: List<Quest>, position: Int): QuestDetailsFragment{
            return QuestDetailsFragment().also {
                val bundle = Bundle()
                // Copies into an ArrayList because the bundle stores parcelable lists in that
                // type.
                bundle.putParcelableArrayList(EXTRA_QUEST, ArrayList(quests))
                bundle.putInt(EXTRA_IND, position)
                it.arguments = bundle
            }
        }
    }
}
