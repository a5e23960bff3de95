/*
 * Walks the settings screen of a logged-in MainActivity. The screen shows the account email and
 * the push switch turns notifications off. The feedback and terms buttons launch their activities,
 * and logout clears the session and the device token and then opens login. Launched activities are
 * read from the Robolectric shadow in the order they started.
 */
package com.pi.sidequest.settings

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.pi.sidequest.R
import com.pi.sidequest.ServerTest
import com.pi.sidequest.ui.launch.LoginActivity
import com.pi.sidequest.ui.terms.TermsOfUseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Job 16: bSettings -> SettingsFragment. */
class SettingsJobTest : ServerTest() {
    @Test
    fun settingsShowEmailStorePushOpenFeedbackAndTermsAndLogOut() {
        logIn()
        val main = startMain()
        // The device token is awaited first, so the final check that logout blanks it is
        // meaningful.
        waitUntil { userManager.deviceToken.isNotBlank() }
        main.findViewById<View>(R.id.bSettings).performClick()
        idle()
        fun tap(id: Int) = main.findViewById<View>(id).performClick()
        assertEquals(EMAIL, main.findViewById<TextView>(R.id.tvUserInfo).text.toString())
        tap(R.id.sPushNotifications)
        assertFalse(userManager.notificationsActive)

        tap(R.id.bFeedback)
        // The feedback email is wrapped in a chooser, so the mail intent itself is the chooser's
        // EXTRA_INTENT.
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val email = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("feedback@mail.example", email.data!!.schemeSpecificPart)
        assertEquals("SideQuest feedback", email.getStringExtra(Intent.EXTRA_SUBJECT))

        tap(R.id.bTerms)
        assertEquals(TermsOfUseActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        tap(R.id.bLogout)
        // Logout completes asynchronously, so the next started activity is polled until it is
        // LoginActivity.
        waitUntil { shadowOf(main).nextStartedActivity?.component?.className == LoginActivity::class.java.name }
        assertFalse(userManager.isLoggedIn())
        assertEquals("", userManager.deviceToken)
    }
}
