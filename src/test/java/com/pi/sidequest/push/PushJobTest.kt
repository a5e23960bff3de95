package com.pi.sidequest.push

import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.RemoteMessage
import com.pi.sidequest.ServerTest
import com.pi.sidequest.background.shownNotifications
import com.pi.sidequest.core.notifications.PushNotificationsReceiver
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class PushJobTest : ServerTest() {
    /** The device tokens the stand-in server holds for the player. */
    private fun serverDevices(): Set<*> {
        fun Any.field(name: String) = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)
        return ((server.field("seed").field("users") as List<*>)[0]!!).field("devices") as Set<*>
    }

    @Test
    fun newTokenReplacesOldDeviceAndMessagesNotifyOnlyWhenWanted() {
        logIn()
        runBlocking { repository.registerDevice("old-device") }
        userManager.deviceToken = "old-device"
        val receiver = Robolectric.buildService(PushNotificationsReceiver::class.java).create().get()
        receiver.onNewToken("refreshed")
        val current = FirebaseInstanceId.getInstance().instanceId.result!!.token!!
        waitUntil { userManager.deviceToken == current }
        assertEquals(setOf(current), serverDevices())

        fun push(vararg data: Pair<String, String>) =
            receiver.onMessageReceived(RemoteMessage.Builder("sender@gcm.googleapis.com").setData(mapOf(*data)).build())
        push("msg" to "A new quest is near", "sender" to "quest", "sender_name" to "Old Town Walk")
        push("msg" to "Hello", "sender" to "news")
        assertEquals(listOf("quest|Old Town Walk|A new quest is near", "general|SideQuest|Hello"), shownNotifications())

        userManager.notificationsActive = false
        push("msg" to "muted")
        userManager.notificationsActive = true
        userManager.reset()
        push("msg" to "logged out")
        assertEquals(2, shownNotifications().size)
    }
}
