/*
 * Renders a list of won prizes as RecyclerView rows and lets the user start redeeming the ones
 * still open. onBindViewHolder passes each prize to the holder. The holder derives a PrizeAction
 * from the prize's redeemed and expired flags and uses its string and color for the button, along
 * with optional notification and expiry texts. A redeem tap goes back to the owning
 * PrizeListFragment through a weak reference. The prize list is shared mutable state: updatePrizes
 * replaces its contents in place and updatePrize swaps one entry, each followed by the matching
 * notify call.
 */
package com.pi.sidequest.ui.prizes

import android.content.res.ColorStateList
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.pi.general.hide
import com.pi.general.setTextOrHide
import com.pi.general.show
import com.pi.sidequest.R
import com.pi.sidequest.core.models.WonPrize
import java.lang.ref.WeakReference

class PrizeAdapter(fragment: PrizeListFragment, var prizes: MutableList<WonPrize>) :
    RecyclerView.Adapter<PrizeAdapter.PrizeViewHolder>() {

    /**
     * Held weakly so rows and their click listeners do not keep the fragment alive; once it is
     * collected, get() returns null and taps do nothing.
     */
    val fragment = WeakReference(fragment)

    inner class PrizeViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(fragment.get()?.context)
            .inflate(R.layout.cell_prize, parent, false)
    ) {

        fun bindViewHolder(prize: WonPrize) {

            itemView.findViewById<AppCompatTextView>(R.id.tvPrizeName).text = prize.name
            itemView.findViewById<AppCompatTextView>(R.id.tvVendorName).setTextOrHide(
                if (!TextUtils.isEmpty(prize.vendor)) {
                    itemView.context.getString(R.string.prize_vendor, prize.vendor)
                } else {
                    null
                }
            )

            // Order matters: a redeemed prize shows as redeemed even if it is also expired, and
            // only a prize that is neither redeemed nor expired becomes WON_UNREDEEMED.
            val prizeAction = when {
                prize.isRedeemed -> PrizeAction.WON_REDEEMED
                !prize.expired -> PrizeAction.WON_UNREDEEMED
                prize.expired -> PrizeAction.WON_EXPIRED
                else -> PrizeAction.LOST
            }


            // Rows are recycled, so the other branch explicitly hides the notification; otherwise
            // a reused row would keep a previous prize's warning.
            if (prize.expiresSoon() && prizeAction == PrizeAction.WON_UNREDEEMED) {
                itemView.findViewById<AppCompatTextView>(R.id.tvPrizeNotification).show()
                itemView.findViewById<AppCompatTextView>(R.id.tvPrizeNotification)
                    .setText(R.string.prize_expires_soon)
                ViewCompat.setBackgroundTintList(
                    itemView.findViewById<AppCompatTextView>(R.id.tvPrizeNotification),
                    getColorStateList(R.color.sidequestWarning)
                )

            } else {
                itemView.findViewById<AppCompatTextView>(R.id.tvPrizeNotification).hide()
            }

            itemView.findViewById<AppCompatButton>(R.id.tvRedeemPrize)
                .setText(prizeAction.stringId)
            itemView.findViewById<AppCompatButton>(R.id.tvRedeemPrize).apply {
                visibility = View.VISIBLE
            }
            ViewCompat.setBackgroundTintList(
                itemView.findViewById<AppCompatButton>(R.id.tvRedeemPrize),
                getColorStateList(prizeAction.colorId)
            )
            // Only redeemable prizes get an expiry date text; every other state passes null.
            itemView.findViewById<AppCompatTextView>(R.id.tvPrizeExpires).setTextOrHide(
                if (prizeAction == PrizeAction.WON_UNREDEEMED) {
                    itemView.context.getString(
                        R.string.prize_expires,
                        prize.expirationDate.toString("MMMM d, Y")
                    )
                } else {
                    null
                }
            )


            // The listener is cleared for other states because a recycled row could otherwise
            // still redeem the prize it showed before.
            if (prizeAction == PrizeAction.WON_UNREDEEMED) {
                itemView.findViewById<AppCompatButton>(R.id.tvRedeemPrize).setOnClickListener {
                    fragment.get()?.confirmRedeemPrize(prize)
                }
            } else {
                itemView.findViewById<AppCompatButton>(R.id.tvRedeemPrize).setOnClickListener(null)
            }


        }

        private fun getColor(resId: Int): Int {
            return ContextCompat.getColor(itemView.context, resId)
        }

        // Wraps one resolved color so it can serve as a background tint for every view state.
        private fun getColorStateList(resId: Int) = ColorStateList.valueOf(getColor(resId))
    }

    enum class PrizeAction(val stringId: Int, val colorId: Int) {
        WON_REDEEMED(R.string.redeemed, R.color.sidequestCompleted),
        WON_UNREDEEMED(R.string.redeem, R.color.pink),
        WON_EXPIRED(R.string.expired, R.color.sidequestCompleted),
        NOT_DRAWN(R.string.prize_not_drawn, R.color.sidequestCompleted),
        LOST(R.string.prize_try_again, R.color.sidequestCompleted)
    }

    override fun getItemCount(): Int {
        return prizes.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PrizeViewHolder {
        return PrizeViewHolder(parent)
    }

    override fun onBindViewHolder(holder: PrizeViewHolder, position: Int) {
        holder.bindViewHolder(prizes[position])
    }

    /**
     * Mutates the same list the adapter was built with instead of replacing it, then redraws every
     * row.
     */
    fun updatePrizes(newPrizes: List<WonPrize>) {
        prizes.clear()
        prizes.addAll(newPrizes)
        notifyDataSetChanged()
    }

    /**
     * Expects an entry with the same id to be present; it is replaced at the same position, so
     * order is kept and only that row is rebound.
     */
    fun updatePrize(updatedPrize: WonPrize) {
        val index = prizes.indexOfFirst {
            it.id == updatedPrize.id
        }
        prizes.removeAt(index)
        prizes.add(index, updatedPrize)
        notifyItemChanged(index)
    }
}
