/*
 * Runs the launch and terms-of-use screens under Robolectric: a first run is routed through terms
 * to login, a logged-in user goes straight to main, and the terms screen shows a bundled page and
 * records acceptance.
 */
package com.pi.sidequest.ui.launch

import android.view.View
import android.webkit.WebView
import com.pi.sidequest.R
import com.pi.sidequest.ServerTest
import com.pi.sidequest.ui.main.MainActivity
import com.pi.sidequest.ui.terms.TermsOfUseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class LaunchTest : ServerTest() {
    /**
     * Peeks without removing, so the started intent stays queued for a later nextStartedActivity
     * call.
     */
    private fun LaunchActivity.letsGo(): String {
        findViewById<View>(R.id.bLetsGo).performClick()
        idle()
        return shadowOf(this).peekNextStartedActivity().component!!.className
    }

    @Test
    fun letsGoRoutesToTermsThenLoginAndLoggedInUsersGoToMain() {
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        assertEquals(TermsOfUseActivity::class.java.name, launch.letsGo())
        val toTerms = shadowOf(launch).nextStartedActivity
        val terms = Robolectric.buildActivity(TermsOfUseActivity::class.java, toTerms).setup().get()
        terms.findViewById<View>(R.id.bAction).performClick()
        // Robolectric does not pass a finished activity's result back on its own, so this feeds
        // the terms screen's code and intent to the launch screen, which should then start login.
        shadowOf(launch).receiveResult(toTerms, shadowOf(terms).resultCode, shadowOf(terms).resultIntent)
        idle()
        assertEquals(LoginActivity::class.java.name, shadowOf(launch).nextStartedActivity.component!!.className)
        // Acceptance is now stored, so a second press skips terms.
        assertEquals(LoginActivity::class.java.name, launch.letsGo())

        logIn()
        val loggedIn = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        assertEquals(MainActivity::class.java.name, shadowOf(loggedIn).nextStartedActivity.component!!.className)
        assertTrue(loggedIn.isFinishing)
    }

    @Test
    fun termsLoadTheBundledPageAndAcceptingStoresItAndCloses() {
        val terms = Robolectric.buildActivity(TermsOfUseActivity::class.java).setup().get()
        val url = shadowOf(terms.findViewById<WebView>(R.id.wvTerms)).lastLoadedUrl
        assertEquals("file:///android_asset/TermsAndConditions.html", url)
        // Reads the file behind the URL to show that it ships in the assets and is HTML.
        assertTrue(app.assets.open(url.substringAfter("android_asset/")).reader().readText().contains("<html", true))
        assertFalse(userManager.hasAcceptedTermsOfUse)
        terms.findViewById<View>(R.id.bAction).performClick()
        assertTrue(userManager.hasAcceptedTermsOfUse)
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(terms).resultCode)
        assertTrue(terms.isFinishing)
    }
}
