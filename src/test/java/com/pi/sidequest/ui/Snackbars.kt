package com.pi.sidequest.ui

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import com.pi.sidequest.ServerTest
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/** Waits for the snackbar in [activity] and returns its text, then lets it time out so the next can show. */
fun ServerTest.snackbar(activity: Activity): String {
    waitUntil { activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text) != null }
    val text = activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
    return text
}
