/*
 * Shows the user's won prizes in a RecyclerView with pull-to-refresh and opens a redemption screen
 * for a chosen prize. The list is loaded from the repository in a coroutine on every resume and on
 * each swipe, then fed to the adapter. The adapter calls confirmRedeemPrize back when a redeemable
 * row is tapped. Redemption runs as a child fragment, and changes to the child back stack trigger
 * a reload so the list reflects the outcome.
 */
package com.pi.sidequest.ui.prizes

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.pi.general.hide
import com.pi.general.show
import com.pi.sidequest.R
import com.pi.sidequest.core.analytics.ScreenAnalytic
import com.pi.sidequest.core.models.WonPrize
import com.pi.sidequest.ui.AbstractBaseFragment
import com.pi.sidequest.ui.main.MainActivity
import kotlinx.coroutines.launch

class PrizeListFragment : AbstractBaseFragment<MainActivity>() {

    /**
     * Built once with this fragment and an empty list; initViews attaches this same instance, and
     * each load fills it.
     */
    private val adapter = PrizeAdapter(this, arrayListOf())
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_prize_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    /**
     * Reloading here also refreshes the list whenever the user comes back to this screen.
     */
    override fun onResume() {
        super.onResume()
        getPrizes()
    }

    private fun initViews() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.srlRefresh).setOnRefreshListener {
            getPrizes()
        }

        requireView().findViewById<RecyclerView>(R.id.rvRewards).apply {
            layoutManager = LinearLayoutManager(this@PrizeListFragment.context)
        }
        requireView().findViewById<RecyclerView>(R.id.rvRewards).adapter = adapter

        requireView().findViewById<AppCompatImageView>(R.id.ivClose).setOnClickListener {
            // Closes by popping the activity's back stack, not the child stack used for
            // redemption.
            parentActivity?.supportFragmentManager?.popBackStack()
        }

    }

    override fun getFragmentTitle(): String {
        return ""
    }

    override fun getScreenNameForAnalytics(): ScreenAnalytic? {
        return ScreenAnalytic.PROFILE
    }

    private fun getPrizes() = launch {


        requireView().findViewById<SwipeRefreshLayout>(R.id.srlRefresh)?.isRefreshing = true

        val prizes = repository.getWonPrizes()
        // An empty result only shows the message; the adapter keeps whatever rows it already had.
        if (prizes.isNotEmpty()) {
            adapter.updatePrizes(prizes)
            requireView().findViewById<AppCompatTextView>(R.id.tvMessage).hide()
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.tvMessage).show()
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.srlRefresh)?.isRefreshing = false
    }

    fun confirmRedeemPrize(prize: WonPrize) {
        val transaction = childFragmentManager.beginTransaction()
        transaction
            .setCustomAnimations(R.anim.enter_from_top, 0)
            .addToBackStack(prize.name)
        transaction.add(R.id.flRedeem, RedemptionFragment.newInstance(prize)).commit()

        // Any later change to the child back stack, including the redemption screen being popped,
        // reloads the prizes so a redeemed prize shows its new state.
        childFragmentManager.addOnBackStackChangedListener {
            getPrizes()
        }
    }


}
