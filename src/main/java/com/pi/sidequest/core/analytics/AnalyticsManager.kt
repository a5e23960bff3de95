package com.pi.sidequest.core.analytics

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

class AnalyticsManager(context: Context) {

    private val analytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(context)

    fun reportScreenView(activity: Activity, screenAnalytic: ScreenAnalytic) {
        analytics.setCurrentScreen(activity, screenAnalytic.value, null)
    }

    fun reportAction(analytic: ActionAnalytic) {
        val bundle = Bundle()
        bundle.putString("label", analytic.label)
        bundle.putString("type", analytic.type)
        // Event names may hold only letters, digits and underscores, so spaces become underscores.
        analytics.logEvent(analytic.action.replace(' ', '_'), bundle)
    }

    companion object {

        /**
         * Stays null until init runs, so callers must handle null.
         */
        var instance: AnalyticsManager? = null

        /**
         * Only the first call creates the instance; later calls keep it, so the first context
         * wins.
         */
        fun init(context: Context) {
            if (instance == null) {
                instance = AnalyticsManager(context)
            }
        }

    }
}
