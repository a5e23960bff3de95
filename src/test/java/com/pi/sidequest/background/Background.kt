/*
 * Helpers shared by the background tests: a fixed GPS location, the posted notifications as
 * comparable strings, and a setup that signs in, joins quests, starts the location service and
 * feeds it that location.
 */
package com.pi.sidequest.background

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import com.pi.sidequest.ServerTest
import com.pi.sidequest.core.services.QuestLocationService
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Uses ServerTest's coordinates, 45.0 and 15.0.
 */
fun fix() = Location("gps").apply { latitude = ServerTest.LAT; longitude = ServerTest.LON }

/** channel|title|text of each posted notification */
fun ServerTest.shownNotifications() = shadowOf(app.getSystemService(NotificationManager::class.java))
    .allNotifications.map {
        "${it.channelId}|${it.extras.getCharSequence(Notification.EXTRA_TITLE)}|${it.extras.getCharSequence(Notification.EXTRA_TEXT)}"
    }

/** Signs in, joins [quests], starts the service as MainActivity does on grant and feeds it one fix. */
fun ServerTest.startServiceWithFix(vararg quests: String): QuestLocationService {
    logIn()
    runBlocking { quests.forEach { repository.joinQuest(it) } }
    // Permission and BLE feature are set before the service is built, so they hold from its
    // onCreate on.
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
    // startCommand(0, 1) calls onStartCommand with flags 0 and start id 1.
    val service = Robolectric.buildService(QuestLocationService::class.java).create().startCommand(0, 1).get()
    // The fix reaches the location listeners the service registered when it started.
    shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(fix())
    return service
}
