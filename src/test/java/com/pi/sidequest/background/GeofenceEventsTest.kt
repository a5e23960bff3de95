/*
 * Drives the background geofence path end to end: a location service started with a fix registers
 * the fences, then the test fires transitions through the same PendingIntent the platform would
 * use. A dwell on an ordinary token marks it found, drops its fence, posts a notification that
 * opens LoginActivity, logs an analytics event and broadcasts a refresh. A dwell on a quest
 * notification fence posts a nearby-quest notification and moves the quest to the notified set. A
 * crowd token's dwell and exit raise and then lower contribution progress, and its fence stays
 * registered.
 */
package com.pi.sidequest.background

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_DWELL
import com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_EXIT
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.GeofencingEvent.EXTRA_REQUEST_IDS
import com.google.android.gms.location.GeofencingEvent.EXTRA_TRANSITION
import com.google.firebase.analytics.FirebaseAnalytics
import com.pi.sidequest.R
import com.pi.sidequest.ServerTest
import com.pi.sidequest.core.models.QuestGeofence
import com.pi.sidequest.ui.launch.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class GeofenceEventsTest : ServerTest() {
    @Test
    fun dwellFindsTokenOrNotifiesQuestAndExitReportsToServer() {
        startServiceWithFix("103", "106")
        // Fences are registered asynchronously after the fix, so the test waits until quest 106's
        // token fence is cached before sending any transition.
        waitUntil { "1061" in repository.geofences }
        // the system sends transitions to the PendingIntent the fences were registered with
        val fences = GeofencingClient.getPendingIntent("1031")!!
        // Builds the intent the geofencing API would deliver, with a transition code and a list of
        // request ids; each call here carries exactly one id.
        fun send(transition: Int, id: String) = fences.send(app, 0, Intent()
            .putExtra(EXTRA_TRANSITION, transition).putStringArrayListExtra(EXTRA_REQUEST_IDS, arrayListOf(id)))
        // Counts refresh broadcasts so far; comparing with a count taken before the dwell
        // separates the new broadcast from earlier ones.
        fun refreshes() = shadowOf(app).broadcastIntents.count { it.action == app.getString(R.string.action_refresh) }

        val before = refreshes()
        send(GEOFENCE_TRANSITION_DWELL, "1031")
        waitUntil { refreshes() > before }
        assertTrue(repository.getQuestById("103")!!.tokens.single { it.id == 1031 }.isFound)
        // The found token's fence is removed from both the client and the repository cache, so a
        // second dwell cannot find it again.
        assertFalse("1031" in GeofencingClient.getAddedGeofences() || "1031" in repository.geofences)
        assertTrue(shownNotifications().contains("quest|Riverside Trail|Token discovered: Trail Start"))
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
            .single { it.extras.getCharSequence(Notification.EXTRA_TEXT) == "Token discovered: Trail Start" }
        // The notification's tap target is read from the saved intent of its content
        // PendingIntent.
        assertEquals(LoginActivity::class.java.name, shadowOf(shown.contentIntent).savedIntent.component!!.className)
        // the find is reported under an event name the analytics library accepts
        assertEquals("Find_a_Token", FirebaseAnalytics.getInstance(app).events.last().name)

        // Registers quest 101 as a notification fence, so the id sent next is handled as a
        // nearby-quest alert rather than a token.
        repository.updateNotifGeofenceRefs(listOf(QuestGeofence(repository.getQuestById("101")!!)))
        send(GEOFENCE_TRANSITION_DWELL, "101")
        waitUntil { shownNotifications().contains("quest|Old Town Walk|You are close to the quest Old Town Walk.") }
        // The quest moves from the pending notification fences to the previously notified set.
        assertTrue("101" in repository.previouslyNotifiedQuests && "101" !in repository.notificationGeofences)

        // a crowd token counts while the player is inside: the exit call takes the presence back
        send(GEOFENCE_TRANSITION_DWELL, "1061")
        // The dwell adds one contribution (2 to 3); the exit below takes it back (3 to 2).
        waitUntil { repository.getQuestById("106")!!.contributionsProgress == 3 }
        send(GEOFENCE_TRANSITION_EXIT, "1061")
        waitUntil { repository.getQuestById("106")!!.contributionsProgress == 2 }
        assertTrue("1061" in GeofencingClient.getAddedGeofences())
    }
}
