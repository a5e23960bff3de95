package com.pi.sidequest.ui.launch

import android.app.Activity
import android.content.Intent
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.firebase.ui.auth.FirebaseUiException
import com.firebase.ui.auth.IdpResponse
import com.firebase.ui.auth.StandInSignInActivity
import com.google.firebase.auth.FirebaseAuth
import com.pi.sidequest.R
import com.pi.sidequest.ServerTest
import com.pi.sidequest.ui.main.MainActivity
import com.pi.sidequest.ui.snackbar
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class LoginTest : ServerTest() {
    private fun open() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    private fun Activity.label(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * What bLogin does depends on the current mode, which starts as sign-up.
     */
    private fun Activity.submit(email: String, password: String) {
        findViewById<EditText>(R.id.etEmail).setText(email)
        findViewById<EditText>(R.id.etPassword).setText(password)
        click(R.id.bLogin)
    }

    private fun Activity.opensMain() {
        // Login finishes asynchronously, so this waits for a started activity before popping it.
        waitUntil { shadowOf(this).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(this).nextStartedActivity.component!!.className)
        assertEquals(Activity.RESULT_OK, shadowOf(this).resultCode)
        assertTrue(isFinishing)
    }

    @Test
    fun emailSignUpRegistersTheUserStoresItAndOpensMain() {
        val activity = open()
        activity.submit("new@example.com", "newpass1")
        waitUntil { userManager.isLoggedIn() }
        activity.opensMain()
        // Logging in again with the same credentials fetches the server's record of the new
        // account, to compare with what userManager stored.
        val registered = runBlocking { repository.login("new@example.com", "newpass1") }.data.user
        assertEquals(registered.id, userManager.userId)
        assertEquals(registered.token, userManager.userToken)
        assertEquals("new@example.com", userManager.email)
    }

    @Test
    fun emailSignInStoresTheUserAndOpensMain() {
        val activity = open()
        // The screen opens in sign-up mode; EMAIL and PASSWORD are expected to be an existing
        // account with id 1 and token seed-player-token.
        activity.click(R.id.tvSwitchLogin)
        activity.submit(EMAIL, PASSWORD)
        waitUntil { userManager.isLoggedIn() }
        activity.opensMain()
        assertEquals("1", userManager.userId)
        assertEquals("seed-player-token", userManager.userToken)
        assertEquals(EMAIL, userManager.email)
    }

    @Test
    fun switchingModesChangesTheLabelsAndWhatTheButtonDoes() {
        // Keeps the controller, not only the activity, so the lifecycle can be driven later.
        val screen = Robolectric.buildActivity(LoginActivity::class.java).setup()
        val activity = screen.get()
        assertEquals(listOf("Sign up", "Sign in", "Sign up with Google"),
            listOf(R.id.bLogin, R.id.tvSwitchLogin, R.id.tvGoogleLogin).map { activity.label(it) })
        // Signing up with an existing address gets the server's duplicate message, which shows
        // that the button registers in this mode.
        activity.submit(EMAIL, PASSWORD)
        assertEquals("A user with this email already exists.", snackbar(activity))
        activity.click(R.id.tvSwitchLogin)
        assertEquals(listOf("Sign in", "Sign up", "Sign in with Google"),
            listOf(R.id.bLogin, R.id.tvSwitchLogin, R.id.tvGoogleLogin).map { activity.label(it) })
        // The toggle flips between the two modes, so a second press returns to sign-up.
        activity.click(R.id.tvSwitchLogin)
        assertEquals("Sign up", activity.label(R.id.bLogin))
        activity.submit(EMAIL, PASSWORD)
        assertEquals("A user with this email already exists.", snackbar(activity))
        assertFalse(userManager.isLoggedIn())

        // coming back to the screen or turning it keeps the form
        activity.click(R.id.tvSwitchLogin)
        screen.pause().resume()
        assertEquals("Sign in", activity.label(R.id.bLogin))
        // recreate replaces the activity, so the label is read from screen.get(), the new
        // instance; the mode has to outlive the old one.
        screen.recreate()
        assertEquals("Sign in", screen.get().label(R.id.bLogin))
    }

    @Test
    fun signInRejectsBadInputShowsTheServersMessageAndRevealsThePassword() {
        val activity = open()
        activity.click(R.id.tvSwitchLogin)
        // Blank and malformed emails both get this resource message, while a wrong password gets
        // the server's text.
        val enterEmail = activity.getString(R.string.validation_please_enter_email)
        activity.submit("", PASSWORD)
        assertEquals(enterEmail, snackbar(activity))
        activity.submit("player@", PASSWORD)
        assertEquals(enterEmail, snackbar(activity))
        activity.submit(EMAIL, "")
        assertEquals(activity.getString(R.string.validation_enter_password), snackbar(activity))
        activity.submit(EMAIL, "wrong")
        assertEquals("Unable to log in with provided credentials.", snackbar(activity))
        assertFalse(userManager.isLoggedIn())
        // After a failed attempt the button is enabled again and the spinner is hidden.
        assertTrue(activity.findViewById<View>(R.id.bLogin).isEnabled)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.pbLoading).visibility)

        val password = activity.findViewById<EditText>(R.id.etPassword)
        // The caret set here must stay put when the password is revealed.
        password.setSelection(2)
        activity.click(R.id.ivRevealPassword)
        assertNull(password.transformationMethod)
        assertEquals(2, password.selectionEnd)
        activity.click(R.id.ivRevealPassword)
        assertTrue(password.transformationMethod is PasswordTransformationMethod)
    }

    @Test
    fun googleSignInSendsTheIdTokenToTheServerAndOpensMain() {
        val activity = open()
        activity.click(R.id.vGoogleLogin)
        val started = shadowOf(activity).nextStartedActivity
        val signIn = shadowOf(Robolectric.buildActivity(StandInSignInActivity::class.java, Intent(started)).setup().get())
        shadowOf(activity).receiveResult(started, signIn.resultCode, signIn.resultIntent)
        waitUntil { userManager.isLoggedIn() }
        assertEquals(FirebaseAuth.getInstance().currentUser!!.email, userManager.email)
        activity.opensMain()
    }

    @Test
    fun googleSignInFailureShowsItsMessageAndBackingOutShowsNothing() {
        val activity = open()
        activity.click(R.id.vGoogleLogin)
        val started = shadowOf(activity).nextStartedActivity
        // A cancel with no intent means the user backed out: there is no response, so no snackbar
        // appears.
        shadowOf(activity).receiveResult(started, Activity.RESULT_CANCELED, null)
        idle()
        assertNull(activity.findViewById<View>(com.google.android.material.R.id.snackbar_text))
        // A cancel that carries a response with an error shows that error's message.
        val failed = IdpResponse("google.com", null, FirebaseUiException(7, "No connection to Google"), null)
        shadowOf(activity).receiveResult(started, Activity.RESULT_CANCELED, failed.toIntent())
        assertEquals("No connection to Google", snackbar(activity))
        assertFalse(userManager.isLoggedIn())
    }
}
