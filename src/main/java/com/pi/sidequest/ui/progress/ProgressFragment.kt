/*
 * Shows the player's progress toward prizes in a list and lets a prize be claimed. Each onResume
 * starts a timer that runs showPrizes at once and then every refreshRate milliseconds, and onPause
 * cancels it. showPrizes loads progress from the repository, drops claimed prizes, puts prizes of
 * the active quest first and hands the result to the adapter. The public claimPrize shows the
 * loading bar, claims the prize, then reloads through showPrizes, which hides the bar.
 */
package com.pi.sidequest.ui.progress

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pi.general.hide
import com.pi.general.show
import com.pi.sidequest.R
import com.pi.sidequest.core.analytics.ScreenAnalytic
import com.pi.sidequest.core.models.PrizeProgress
import com.pi.sidequest.ui.AbstractBaseFragment
import com.pi.sidequest.ui.main.MainActivity
import java.util.Timer
import java.util.concurrent.CancellationException
import kotlin.concurrent.timer
import kotlinx.coroutines.launch

class ProgressFragment : AbstractBaseFragment<MainActivity>() {
    /**
     * Refresh period in milliseconds, so 30000 reloads the list every 30 seconds while the
     * fragment is resumed.
     */
    private val refreshRate = 30000L
    /**
     * Set in initList from onViewCreated, which runs before onResume starts the timer, so
     * showPrizes always finds it set.
     */
    private lateinit var adapter: ProgressAdapter
    /**
     * Replaced on every resume; onPause cancels the one from the latest resume.
     */
    private lateinit var timer: Timer

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.fragment_quest_list, container, false)

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        initList()
    }

    override fun onResume() {
        super.onResume()
        // Refresh the prize list right away and then periodically
        timer = timer(initialDelay = 0, period = refreshRate) { showPrizes() }
    }

    override fun onPause() {
        super.onPause()
        // Ends the periodic refresh started in onResume so reloading stops once the fragment is
        // paused; the next resume starts a new one.
        timer.cancel()
    }

    override fun onDestroyView() {
        // Removing the adapter recycles every row, which cancels the rows' recharge countdowns.
        requireView().findViewById<RecyclerView>(R.id.rvQuests).adapter = null
        super.onDestroyView()
    }

    private fun initList() {
        val items = mutableListOf<PrizeProgress>()
        // The list starts empty and is filled only by updateItems in showPrizes.
        adapter = ProgressAdapter(this, items, repository)
        requireView().findViewById<RecyclerView>(R.id.rvQuests).run {
            layoutManager = LinearLayoutManager(this@ProgressFragment.context)
            adapter = this@ProgressFragment.adapter
        }

        requireView().findViewById<AppCompatImageView>(R.id.ivClose).setOnClickListener {
            // Does nothing when there is no parent activity.
            parentActivity?.supportFragmentManager?.popBackStack()
        }
    }

    /**
     * On success the loading bar stays visible until the follow-up showPrizes hides it, so it
     * covers both the claim and the reload.
     */
    fun claimPrize(prizeId: String) =
        launch {
            try {
                requireView().findViewById<ProgressBar>(R.id.pbLoading)?.show()

                repository.claimPrize(prizeId)
                showPrizes()
            } catch (e: CancellationException) {
                // Ignore the error
            } catch (e: Exception) {
                parentActivity?.showError(e)
                requireView().findViewById<ProgressBar>(R.id.pbLoading)?.hide()
            }
        }

    private fun showPrizes() =
        launch {
            try {
                val items = repository.getPrizeProgress()
                val availablePrizes =
                    items.filter { prize ->
                        prize.prizeId !in repository.claimedPrizes
                    }
                // Prizes of the active quest come first and the rest follow, each group keeping
                // repository order. With quest ids 1, 2, 1 and active quest "1", the order becomes
                // 1, 1, 2. With no active quest the id is null, so every prize lands in
                // otherPrizes.
                val activeQuestPrizes =
                    availablePrizes.filter { prize ->
                        prize.questId.toString() == repository.activeQuest?.id
                    }
                val otherPrizes =
                    availablePrizes.filter { prize ->
                        prize.questId.toString() != repository.activeQuest?.id
                    }
                adapter.updateItems(activeQuestPrizes + otherPrizes)
                // Hiding the bar here also ends the loading state that claimPrize started.
                requireView().findViewById<ProgressBar>(R.id.pbLoading)?.hide()
            } catch (e: CancellationException) {
                // Ignore the error
            } catch (e: Exception) {
                parentActivity?.showError(e)
                requireView().findViewById<ProgressBar>(R.id.pbLoading)?.hide()
            }
        }

    override fun getFragmentTitle() = getString(R.string.app_name)

    override fun getScreenNameForAnalytics() = ScreenAnalytic.QUEST_LIST
}
