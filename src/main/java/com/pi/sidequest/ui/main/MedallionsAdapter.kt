/*
 * Feeds a RecyclerView one medallion cell per quest type, grouped in updateQuests. Each cell shows
 * its type's medallion, shows a count badge for groups of two or more, and on click passes that
 * group's quests to the activity. The activity is read back through a WeakReference each time.
 */
package com.pi.sidequest.ui.main

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.pi.general.hide
import com.pi.general.show
import com.pi.sidequest.R
import com.pi.sidequest.core.models.Quest
import com.pi.sidequest.core.models.QuestTypeModel

import java.lang.ref.WeakReference

class MedallionsAdapter(context: MainActivity) : RecyclerView.Adapter<MedallionsAdapter.MedallionViewHolder>() {
    /**
     * Held weakly so the adapter does not keep the activity alive, which means every get() can
     * return null.
     */
    val context = WeakReference(context)
    private var quests = emptyList<MedallionCountPair>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            MedallionViewHolder(parent)

    override fun getItemCount(): Int = quests.size

    override fun onBindViewHolder(holder: MedallionViewHolder, position: Int) =
            holder.bindViewHolder(quests[position])

    fun updateQuests(newQuests: List<Quest>) {
        // Groups by the type's name, keeping the order in which names first appear. For example,
        // quests A, B, A give cells A(2) and B(1), and each cell takes its type from the first
        // quest in its group.
        quests = newQuests.groupBy { quest: Quest ->
            quest.type.type.name
        }.map {
            MedallionCountPair(it.value.first().type, it.value)
        }
        notifyDataSetChanged()
    }

    inner class MedallionViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
            LayoutInflater.from(context.get()!!)
                    .inflate(R.layout.cell_quest_marker, parent, false)
    ) {
        fun bindViewHolder(pair: MedallionCountPair) {
            itemView.findViewById<AppCompatImageView>(R.id.ivMedallion)
                    .setImageDrawable(context.get()?.getDrawable(pair.type.questMedallion))
            when {
                // Recycled holders may still show an earlier count, so the badge is hidden
                // explicitly when a group has a single quest.
                pair.quests.size > 1 -> {
                    itemView.findViewById<AppCompatTextView>(R.id.tvBadge)
                            .text = pair.quests.size.toString()
                    itemView.findViewById<AppCompatTextView>(R.id.tvBadge).show()
                }
                else -> itemView.findViewById<AppCompatTextView>(R.id.tvBadge).hide()
            }
            itemView.setOnClickListener(MedallionClickListener(this@MedallionsAdapter, pair))
        }
    }

    inner class MedallionCountPair(val type: QuestTypeModel, val quests: List<Quest>)
}
