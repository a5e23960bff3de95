/*
 * Opens the details of every quest in the clicked medallion's group. If the weakly held activity
 * is gone, the click does nothing.
 */
package com.pi.sidequest.ui.main

import android.view.View

internal class MedallionClickListener(
        private val adapter: MedallionsAdapter,
        private val pair: MedallionsAdapter.MedallionCountPair
) : View.OnClickListener {
    override fun onClick(view: View?) {
        adapter.context.get()?.openQuestDetails(pair.quests)
    }
}
