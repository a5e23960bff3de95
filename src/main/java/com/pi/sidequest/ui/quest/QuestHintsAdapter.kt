/*
 * Shows a list of clue strings in a RecyclerView, one row per string, in list order. Each row
 * inflates the cell_hint layout and puts its string into the tvHint text view when bound.
 */
package com.pi.sidequest.ui.quest

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.pi.sidequest.R

class QuestHintsAdapter(private val clues: List<String>): RecyclerView.Adapter<QuestHintsAdapter.QuestHintView>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = QuestHintView(parent)

    override fun getItemCount() = clues.size

    override fun onBindViewHolder(holder: QuestHintView, position: Int) {
        holder.bindView(clues[position])
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
     * only so the row's layout params resolve against it.
     */
    inner class QuestHintView(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context)
        .inflate(R.layout.cell_hint, parent, false)) {

        fun bindView(clue: String) {

            itemView.findViewById<AppCompatTextView>(R.id.tvHint).apply {
                text = clue
            }
        }
    }
}
