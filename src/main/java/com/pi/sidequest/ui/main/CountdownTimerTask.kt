/*
 * Called on the Timer's background thread; it only posts the view update to the UI thread, because
 * Android views must be changed there.
 */
package com.pi.sidequest.ui.main

import com.pi.sidequest.core.models.Quest

class CountdownTimerTask(
        internal val activity: MainActivity,
        internal val quest: Quest
) : java.util.TimerTask() {
    override fun run() {
        activity.runOnUiThread(CountdownTimerRunnable(this))
    }
}
