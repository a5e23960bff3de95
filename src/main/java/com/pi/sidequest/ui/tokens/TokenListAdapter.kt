/*
 * Binds a quest's tokens into a vertical list, one inflated cell per token, with the hidden-quest
 * flag fixed for the whole adapter. Each bind fills the row's title, message, found marker, end
 * date and hint; the token list is only read by index, never changed here.
 */
package com.pi.sidequest.ui.tokens

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.pi.general.hide
import com.pi.general.show
import com.pi.general.toggleVisibility
import com.pi.sidequest.R
import com.pi.sidequest.core.models.QuestToken

/**
 * isHiddenQuest applies to every row alike, so either all titles gain the "(Hidden)" suffix or
 * none do.
 */
class TokenListAdapter(private val tokens: List<QuestToken>, private val isHiddenQuest: Boolean):
    RecyclerView.Adapter<TokenListAdapter.TokenHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TokenHolder {
        return TokenHolder(parent)
    }

    override fun getItemCount(): Int = tokens.size

    override fun onBindViewHolder(holder: TokenHolder, position: Int) {
        holder.bindView(tokens[position])
    }

    inner class TokenHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.cell_location, parent, false)
    ) {
        fun bindView(token: QuestToken) {
            itemView.findViewById<AppCompatTextView>(R.id.tvQuestTitle).text = token.title + " " + if (isHiddenQuest) "(Hidden)" else ""
            itemView.findViewById<AppCompatTextView>(R.id.tvQuestDirective).text = token.message
            itemView.findViewById<AppCompatTextView>(R.id.tvTokenFound).toggleVisibility(token.isFound)
            val questDateStr = "MMMM d, yyyy"
            // A null end date sets the text to null, which clears whatever a reused row showed
            // before.
            itemView.findViewById<AppCompatTextView>(R.id.tvQuestDates).text = token.endDate?.toString(questDateStr)
            // Null and blank hints both hide the view; the else branch has to show it again
            // because a recycled row may arrive hidden.
            if (token.hint.isNullOrBlank()) {
                itemView.findViewById<AppCompatTextView>(R.id.tvQuestHint).hide()
            } else {
                itemView.findViewById<AppCompatTextView>(R.id.tvQuestHint).text = token.hint
                itemView.findViewById<AppCompatTextView>(R.id.tvQuestHint).show()
            }
        }
    }
}
