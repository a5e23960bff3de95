/*
 * Checks that a process stop, once the location service is bound, stores dwell geofences for
 * quests the player can discover and that removing them clears the repository's record. The
 * expected set leaves out 102, marked as already notified, and 103, the joined quest.
 */
package com.pi.sidequest.background

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingClient
import com.pi.sidequest.ServerTest
import com.pi.sidequest.core.services.QuestLocationService
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class AppToBackgroundTest : ServerTest() {
    @Test
    fun processStopSetsUpNotificationFencesForDiscoverableQuests() {
        logIn()
        runBlocking { repository.joinQuest("103"); repository.refreshQuests(fix()) }
        repository.previouslyNotifiedQuests = setOf("102")
        val service = bindableLocationService().get()

        // The cast lets the test drive the process lifecycle by hand with ON_START and ON_STOP.
        val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        // a stop that comes before the bind has connected sets nothing up
        process.handleLifecycleEvent(Lifecycle.Event.ON_START)
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        assertEquals(emptySet<String>(), repository.notificationGeofences.keys)
        process.handleLifecycleEvent(Lifecycle.Event.ON_START)
        // Running the queued main-looper work lets the bind to the service connect before the
        // second stop.
        idle()
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        // Fence setup finishes on other threads, so the test polls until the repository holds some
        // fences.
        waitUntil { repository.notificationGeofences.isNotEmpty() }

        val discoverable = setOf("101", "104", "105", "106", "107")
        assertEquals(discoverable, repository.notificationGeofences.keys)
        discoverable.forEach {
            // Each discoverable quest's fence must be registered with the dwell transition only.
            assertEquals(Geofence.GEOFENCE_TRANSITION_DWELL, GeofencingClient.getAddedGeofences()[it]!!.transitionTypes)
        }
        // back in the foreground, MainActivity removes them with their refs
        service.removeAllNotificationGeofences()
        assertEquals(emptySet<String>(), repository.notificationGeofences.keys)
    }
}
