/*
 * Checks what application start leaves behind. It creates two notification channels, points the
 * API at the configured server, registers both services in ServiceContainer, and sets a
 * first-launch timestamp that a later onCreate keeps.
 */
package com.pi.sidequest.start

import android.app.NotificationManager
import com.pi.sidequest.ServerTest
import com.pi.sidequest.SideQuestApplication
import com.pi.sidequest.core.network.NetworkInstance
import com.pi.sidequest.core.network.request.LoginRequest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AppStartChannelsTest : ServerTest() {
    @Test
    fun startCreatesChannelsWiresApiAndStoresFirstLaunchOnce() {
        // Channels are read back from the system NotificationManager and keyed by id with their
        // user-visible names.
        val channels = app.getSystemService(NotificationManager::class.java).notificationChannels
        assertEquals(mapOf("general" to "General", "quest" to "Quests"), channels.associate { it.id to it.name.toString() })
        // the API the start set talks to the configured server
        val user = runBlocking { NetworkInstance.API.login(LoginRequest(EMAIL, PASSWORD)) }.data.user
        assertEquals("seed-player-token", user.token)
        // the start registered both services (ServiceContainer throws for an unregistered one)
        assertTrue(userManager.userToken.isEmpty() && repository.quests.isEmpty())

        assertNotEquals(-1L, userManager.firstLaunchTimestamp)
        // A known value is written before onCreate runs again. onCreate must keep it rather than
        // record a new launch.
        userManager.firstLaunchTimestamp = 1234L
        (app as SideQuestApplication).onCreate()
        assertEquals(1234L, userManager.firstLaunchTimestamp)
    }
}
