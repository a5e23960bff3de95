/*
 * Shows the details of one won prize and redeems it after a two-tap confirmation. newInstance
 * packs the prize into the fragment arguments, and onViewCreated reads it back before initUi fills
 * the views. The second tap on the view-code button starts redeem, which replaces the stored prize
 * with the repository's result, redraws the views, reports the action and reveals the code
 * section.
 */
package com.pi.sidequest.ui.prizes

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.pi.general.hide
import com.pi.general.setTextOrHide
import com.pi.general.show
import com.pi.ioc.servicecontainer.ServiceContainer
import com.pi.sidequest.GlideApp
import com.pi.sidequest.R
import com.pi.sidequest.core.analytics.ActionAnalytic
import com.pi.sidequest.core.analytics.AnalyticsManager
import com.pi.sidequest.core.analytics.ScreenAnalytic
import com.pi.sidequest.core.models.WonPrize
import com.pi.sidequest.core.repositories.SidequestRepository
import com.pi.sidequest.ui.AbstractBaseActivity
import com.pi.sidequest.ui.AbstractBaseFragment
import com.pi.sidequest.ui.main.MainActivity
import kotlinx.coroutines.launch

class RedemptionFragment : AbstractBaseFragment<MainActivity>() {

	/**
	 * Set by the first tap on the view-code button and never cleared, so every later tap goes
	 * straight to redeem.
	 */
	private var tappedOnce = false
	/**
	 * Read from the arguments in onViewCreated and replaced by the repository's result after a
	 * successful redeem. Reading it before onViewCreated throws.
	 */
	private lateinit var prize : WonPrize

	companion object {
		const val EXTRA_PRIZE = "extra.prize"

		/**
		 * The prize is stored as a Parcelable under EXTRA_PRIZE, and onViewCreated reads it back
		 * under the same key.
		 */
		fun newInstance(prize: WonPrize): RedemptionFragment {
			val args = Bundle()
			args.putParcelable(EXTRA_PRIZE, prize)
			val fragment = RedemptionFragment()
			fragment.arguments = args
			return fragment
		}
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.fragment_redeem_prize, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		prize = requireArguments().getParcelable(EXTRA_PRIZE)!!

		initUi()
	}

	private fun initUi() {
		// Closing pops the parent fragment's child back stack. If there is no parent, the tap does
		// nothing.
		view!!.findViewById<AppCompatImageView>(R.id.ivClose).setOnClickListener { parentFragment?.childFragmentManager?.popBackStack() }

		(view!!.findViewById<AppCompatTextView>(R.id.tvPrizeName)).text = prize.name
		(view!!.findViewById<AppCompatTextView>(R.id.tvPrizeDetails)).setTextOrHide(prize.details)
		(view!!.findViewById<AppCompatTextView>(R.id.tvPrizeVendor)).setTextOrHide(if (!TextUtils.isEmpty(prize.vendor)) getString(R.string.prize_vendor, prize.vendor) else null)
		(view!!.findViewById<AppCompatTextView>(R.id.tvPrizeExpires)).setTextOrHide(getString(R.string.prize_expires, prize.expirationDate.toString("MMMM d, Y")))

		// A non-empty QR value is loaded as an image. Otherwise the plain redemption code goes
		// into the text view.
		if (!TextUtils.isEmpty(prize.redemptionQRCode)) {
			GlideApp.with(view!!.findViewById<AppCompatImageView>(R.id.ivPrizeQrCode))
				.load(prize.redemptionQRCode)
				.into(view!!.findViewById<AppCompatImageView>(R.id.ivPrizeQrCode))
		} else {
			view!!.findViewById<AppCompatTextView>(R.id.tvPrizeRedemptionCode).text = prize.redemptionCode
		}

		// The first tap only asks for confirmation; the second one redeems the prize
		view!!.findViewById<AppCompatButton>(R.id.bPrizeViewCode).setOnClickListener {
			if (!tappedOnce) {
				Toast.makeText(context, R.string.redeem_tap_again, Toast.LENGTH_SHORT).show()
				tappedOnce = true
			} else {
				redeem()
			}
		}
	}

	private fun revealRedemptionCode() {
		view!!.findViewById<ConstraintLayout>(R.id.vPrizeRedemptionCode).show()
		view!!.findViewById<AppCompatButton>(R.id.bPrizeViewCode).hide()
	}

	/**
	 * hideLoading runs on both success and failure, but only success reveals the code section.
	 * After a failure the button stays hidden, because showLoading hid it.
	 */
	private fun redeem() = launch {
		showLoading()
		val repository = ServiceContainer.get(SidequestRepository::class.java)
		try {
			prize = repository.redeem(prize.id.toString())
			initUi()
			AnalyticsManager.instance?.reportAction(ActionAnalytic.REDEEM_PRIZE)
			revealRedemptionCode()
		} catch (e: Exception) {
			(activity as AbstractBaseActivity).showError(e)
		}
		hideLoading()
	}

	/**
	 * Hiding the button while the spinner shows prevents further taps until the request ends.
	 */
	private fun showLoading() {
		view!!.findViewById<ProgressBar>(R.id.pbRedeemingPrize).show()
		view!!.findViewById<AppCompatButton>(R.id.bPrizeViewCode).hide()
	}

	private fun hideLoading() {
		view!!.findViewById<ProgressBar>(R.id.pbRedeemingPrize).hide()
	}

	override fun getScreenNameForAnalytics(): ScreenAnalytic {
		return ScreenAnalytic.REDEEM
	}

	override fun getFragmentTitle(): String {
		return ""
	}
}
