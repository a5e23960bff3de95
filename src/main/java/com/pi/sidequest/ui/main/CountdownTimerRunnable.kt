/*
 * Runs on the UI thread and copies the quest's timeLeft text into the activity's countdown view.
 */
package com.pi.sidequest.ui.main

import androidx.appcompat.widget.AppCompatTextView

import com.pi.sidequest.R

internal class CountdownTimerRunnable(private val task: CountdownTimerTask) : Runnable {
    override fun run() {
        task.activity.findViewById<AppCompatTextView>(R.id.tvCountdownContent).text =
                task.quest.timeLeft
    }
}
