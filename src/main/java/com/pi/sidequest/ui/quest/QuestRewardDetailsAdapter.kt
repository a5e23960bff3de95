/*
 * Shows a quest's prizes in a RecyclerView, one row per prize in list order. Binding a row sets
 * three views from that prize: an icon chosen by its type, its name, and an availability line. The
 * availability text is formatted through the owning fragment's resources. The quest passed in is
 * held but not read during binding.
 */
package com.pi.sidequest.ui.quest

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.pi.sidequest.R
import com.pi.sidequest.core.enumerations.PrizeType
import com.pi.sidequest.core.models.Prize
import com.pi.sidequest.core.models.Quest

class QuestRewardDetailsAdapter(val fragment: QuestDetailsFragment,
                                val prizes: List<Prize>,
                                val quest: Quest): RecyclerView.Adapter<QuestRewardDetailsAdapter.RewardHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            RewardHolder(parent)

    override fun getItemCount(): Int {
        return prizes.size
    }

    /**
     * Rows are recycled, so bindView overwrites every view it touches on each bind; nothing from a
     * previous prize remains in those views.
     */
    override fun onBindViewHolder(holder: RewardHolder, position: Int) {
        holder.bindView(prizes[position])
    }

    /**
     * Inner so bindView can reach the adapter's fragment property through
     * this@QuestRewardDetailsAdapter.
     */
    inner class RewardHolder(parent: ViewGroup): RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.cell_reward_details, parent, false)) {

        fun bindView(prize: Prize) {
            itemView.findViewById<AppCompatImageView>(R.id.ivIcon).apply {
                // The when is exhaustive over the four PrizeType values, so every prize gets an
                // icon; a new enum value would fail to compile here until it is given a drawable.
                val drawable = when(prize.type) {
                    PrizeType.RAFFLE -> {
                        itemView.context.getDrawable(R.drawable.ic_prize_raffle)
                    }
                    PrizeType.INSTANT_WIN -> {
                        itemView.context.getDrawable(R.drawable.ic_prize_instant)
                    }
                    PrizeType.LIMITED -> {
                        itemView.context.getDrawable(R.drawable.ic_prize_limited)
                    }
                    PrizeType.RANDOM -> {
                        itemView.context.getDrawable(R.drawable.ic_prize_random)
                    }
                }
                setImageDrawable(drawable)
            }

            itemView.findViewById<AppCompatTextView>(R.id.tvPrizeName).apply {
                text = prize.name
            }


            itemView.findViewById<AppCompatTextView>(R.id.tvPrizesAvailable).apply {
                // The fragment's getString fills the prize_available format with prize.amount, for
                // example amount 3 becomes that string with 3 inserted. Fragment resources need
                // the fragment to be attached, so binding while it is detached would throw.
                text = this@QuestRewardDetailsAdapter.fragment.getString(R.string.prize_available, prize.amount)
            }

        }
    }
}
