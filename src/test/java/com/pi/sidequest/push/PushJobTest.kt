/*
 * Exercises the push receiver service in two parts. A token refresh must replace the player's old
 * device registration on the server, with the unregister call made off the main thread. Incoming
 * messages must become notifications only while notifications are on and a user is logged in. The
 * repository in ServiceContainer is swapped for a delegate that records the calling thread of
 * unregisterDevice and then forwards to the real repository.
 */
package com.pi.sidequest.push

import android.os.Looper
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.RemoteMessage
import com.pi.ioc.servicecontainer.ServiceContainer
import com.pi.sidequest.ServerTest
import com.pi.sidequest.background.shownNotifications
import com.pi.sidequest.core.network.responses.BaseResponse
import com.pi.sidequest.core.notifications.PushNotificationsReceiver
import com.pi.sidequest.core.repositories.SidequestRepository
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class PushJobTest : ServerTest() {
    /** The device tokens the stand-in server holds for the player. */
    private fun serverDevices(): Set<*> {
        // Reads a private field by reflection, so these names must match the server's private
        // field names.
        fun Any.field(name: String) = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)
        return ((server.field("seed").field("users") as List<*>)[0]!!).field("devices") as Set<*>
    }

    @Test
    fun newTokenReplacesOldDeviceAndMessagesNotifyOnlyWhenWanted() {
        logIn()
        runBlocking { repository.registerDevice("old-device") }
        // Storing the old token locally gives the refresh a registration to unregister.
        userManager.deviceToken = "old-device"
        // the device calls start off the main thread, which runs the instance id listener
        val real = repository
        // A concurrent queue is used because unregisterDevice is called on a background thread
        // while the test thread reads the queue.
        val callers = ConcurrentLinkedQueue<Thread>()
        // Kotlin class delegation forwards every other SidequestRepository call to the real
        // instance, and only unregisterDevice is intercepted.
        ServiceContainer.register(SidequestRepository::class.java, object : SidequestRepository by real {
            override suspend fun unregisterDevice(deviceToken: String, deviceType: Int): BaseResponse {
                callers.add(Thread.currentThread())
                return real.unregisterDevice(deviceToken, deviceType)
            }
        })
        val receiver = Robolectric.buildService(PushNotificationsReceiver::class.java).create().get()
        receiver.onNewToken("refreshed")
        // The token the user manager should end up with comes from FirebaseInstanceId, not from
        // the "refreshed" argument.
        val current = FirebaseInstanceId.getInstance().instanceId.result!!.token!!
        waitUntil { userManager.deviceToken == current }
        assertEquals(setOf(current), serverDevices())
        // This requires at least one unregister call and that none ran on the main looper's
        // thread.
        assertTrue(callers.isNotEmpty() && Looper.getMainLooper().thread !in callers)

        fun push(vararg data: Pair<String, String>) =
            receiver.onMessageReceived(RemoteMessage.Builder("sender@gcm.googleapis.com").setData(mapOf(*data)).build())
        push("msg" to "A new quest is near", "sender" to "quest", "sender_name" to "Old Town Walk")
        push("msg" to "Hello", "sender" to "news")
        // Each entry reads channel|title|text. A quest sender goes to the quest channel, titled by
        // sender_name, and another sender falls back to the general channel, titled SideQuest.
        assertEquals(listOf("quest|Old Town Walk|A new quest is near", "general|SideQuest|Hello"), shownNotifications())

        userManager.notificationsActive = false
        push("msg" to "muted")
        userManager.notificationsActive = true
        // reset logs the user out, so the next message is dropped as well and the count stays at
        // the two earlier notifications.
        userManager.reset()
        push("msg" to "logged out")
        assertEquals(2, shownNotifications().size)
    }
}
