/*
 * Checks how screens turn failures into messages. getErrorMessage chooses the server's message
 * text, a generic server text, a connection text or a location text from the kind of error, and
 * showError puts the result in a snackbar. A 401 is special only while logged in. In that case the
 * snackbar offers an action that logs out and restarts at LoginActivity in a new, cleared task.
 */
package com.pi.sidequest.ui

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException as RxJavaHttpException
import com.pi.sidequest.R
import com.pi.sidequest.ServerTest
import com.pi.sidequest.core.services.QuestLocationService
import com.pi.sidequest.core.exceptions.LocationNotAvailableException
import com.pi.sidequest.ui.launch.LoginActivity
import com.pi.sidequest.ui.main.MainActivity
import com.pi.sidequest.ui.terms.TermsOfUseActivity
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import retrofit2.HttpException
import retrofit2.Response

class ErrorsTest : ServerTest() {
    /**
     * Runs a suspend call that is expected to fail and returns its exception. The !! fails the
     * test if the call succeeds.
     */
    private fun serverError(call: suspend () -> Unit): Throwable =
        runCatching { runBlocking { call() } }.exceptionOrNull()!!

    /**
     * Builds an error Response with the given status and raw body, with no media type.
     */
    private fun response(code: Int, body: String) = Response.error<Any>(code, ResponseBody.create(null, body))

    @Test
    fun unauthorizedWhileLoggedInAsksToLogInAgainAndOkLogsOut() {
        logIn()
        // With a token the server does not accept, the next request fails with 401 while the app
        // still counts as logged in.
        userManager.userToken = "expired-token"
        val main = startMain()
        main.findViewById<View>(R.id.bProgress).performClick()
        waitUntil { main.findViewById<View>(com.google.android.material.R.id.snackbar_action) != null }
        assertEquals(main.getString(R.string.error_authentication), main.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString())
        main.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        idle()
        assertFalse(userManager.isLoggedIn())
        assertEquals("", userManager.userId)
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, opened.component!!.className)
        // Together these flags clear the task, so Back cannot return to the old MainActivity.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, opened.flags)
        assertTrue(main.isFinishing)
    }

    @Test
    fun errorMessagesComeFromTheServerOrTheKindOfError() {
        // TermsOfUseActivity serves only as a host screen for getErrorMessage and showError.
        val screen = Robolectric.buildActivity(TermsOfUseActivity::class.java).setup().get()
        val wrongPassword = serverError { repository.login(EMAIL, "wrong") }
        assertEquals("Unable to log in with provided credentials.", screen.getErrorMessage(wrongPassword))
        val rxError: Throwable = RxJavaHttpException(response(400, """{"message":"Not now."}"""))
        // The RxJava adapter's HttpException is handled like retrofit's own, and the message field
        // of a JSON body is shown unchanged.
        assertEquals("Not now.", screen.getErrorMessage(rxError))
        val generic = screen.getString(R.string.error_server_generic)
        // A body that is not JSON, such as this HTML page, falls back to the generic server text.
        assertEquals(generic, screen.getErrorMessage(HttpException(response(502, "<html>Bad gateway</html>")) as Throwable))
        assertEquals(generic, screen.getErrorMessage(IllegalStateException("boom")))
        val connection = screen.getString(R.string.error_connection)
        // Connection refused, unknown host and timeout all map to the same connection text.
        for (e in listOf(ConnectException(), UnknownHostException(), SocketTimeoutException()))
            assertEquals(connection, screen.getErrorMessage(e))
        assertEquals(screen.getString(R.string.error_location), screen.getErrorMessage(LocationNotAvailableException("off")))

        // Logged out, a 401 is an ordinary error with the server's message.
        screen.showError(serverError { repository.getPrizeProgress() })
        assertEquals("Invalid token.", snackbar(screen))
        logIn()
        // A 401 while logged in shows the authentication text but does not log out until the
        // snackbar action is tapped.
        screen.showError(RxJavaHttpException(response(401, "{}")))
        assertEquals(screen.getString(R.string.error_authentication), snackbar(screen))
        assertTrue(userManager.isLoggedIn())
    }
}
