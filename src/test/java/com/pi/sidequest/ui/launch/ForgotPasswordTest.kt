/*
 * Covers the forgot-password screen from both ways of opening it. Opened from LoginActivity, a
 * known email is sent and the screen finishes. Opened on its own, a malformed email is refused
 * locally and an unknown one gets the server's message, with the spinner hidden and the screen
 * kept open.
 */
package com.pi.sidequest.ui.launch

import android.view.View
import android.widget.EditText
import com.pi.sidequest.R
import com.pi.sidequest.ServerTest
import com.pi.sidequest.ui.snackbar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class ForgotPasswordTest : ServerTest() {
    /**
     * Types the email and presses submit, the same two steps for every case.
     */
    private fun ForgotPasswordActivity.submit(email: String) {
        findViewById<EditText>(R.id.etEmail).setText(email)
        findViewById<View>(R.id.bSubmit).performClick()
    }

    @Test
    fun forgotPasswordFromLoginSendsTheResetAndCloses() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.tvForgotPassword).performClick()
        // The intent LoginActivity started is reused to build the screen, so the screen starts
        // exactly as LoginActivity requested.
        val intent = shadowOf(login).nextStartedActivity
        assertEquals(ForgotPasswordActivity::class.java.name, intent.component!!.className)
        val activity = Robolectric.buildActivity(ForgotPasswordActivity::class.java, intent).setup().get()
        activity.submit(EMAIL)
        // The only sign of success checked here is the activity finishing, which comes after the
        // server replies.
        waitUntil { activity.isFinishing }
    }

    @Test
    fun forgotPasswordRejectsABadEmailAndShowsTheServersMessageForAnUnknownOne() {
        val activity = Robolectric.buildActivity(ForgotPasswordActivity::class.java).setup().get()
        activity.submit("nobody")
        // The snackbar helper also lets this message time out, so the next submit's message can
        // appear.
        assertEquals(activity.getString(R.string.validation_please_enter_email), snackbar(activity))
        activity.submit("nobody@example.com")
        assertEquals("No user is registered with this email.", snackbar(activity))
        // The loading spinner is hidden again after the server's error.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.pbLoading).visibility)
        assertFalse(activity.isFinishing)
    }
}
