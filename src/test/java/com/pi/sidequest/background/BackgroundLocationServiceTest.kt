package com.pi.sidequest.background

import android.location.LocationManager
import com.google.android.gms.location.GeofencingClient
import com.pi.sidequest.R
import com.pi.sidequest.ServerTest
import com.pi.sidequest.core.services.GeofenceBroadcastReceiver
import kotlinx.coroutines.isActive
import org.altbeacon.beacon.Beacon
import org.altbeacon.beacon.BeaconManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class BackgroundLocationServiceTest : ServerTest() {
    @Test
    fun fixRegistersTokenFencesAndEachRangedBeaconFindsItsToken() {
        val service = startServiceWithFix("103", "106")
        val ids = setOf("1031", "1032", "1033")
        waitUntil { repository.geofences.keys.containsAll(ids) }
        assertTrue(GeofencingClient.getAddedGeofences().keys.containsAll(ids))
        assertEquals(GeofenceBroadcastReceiver::class.java.name,
            shadowOf(GeofencingClient.getPendingIntent("1033")).savedIntent.component!!.className)
        fun refreshes() = shadowOf(app).broadcastIntents.count { it.action == app.getString(R.string.action_refresh) }
        assertTrue(refreshes() > 0)

        // Trail End and Meeting Point carry beacons: each is ranged in a region of its own, and a sighting
        // collects its token and stops only that region
        val beacons = BeaconManager.getInstanceForApplication(app)
        fun ranged() = beacons.rangedRegions.map { it.id2?.toHexString() }.toSet()
        assertEquals(setOf("0x0004", "0x0005"), ranged())
        val region = beacons.rangedRegions.single { it.id2?.toHexString() == "0x0004" }
        val seen = Beacon.Builder().setId1("b9407f30-f5f8-466e-aff9-25556b57fe6d")
            .setId2("0x0004").setId3("0x0001").build()
        beacons.rangingNotifiers.forEach { it.didRangeBeaconsInRegion(listOf(seen), region) }
        waitUntil { shownNotifications().any { it.contains("Token discovered: Trail End") } }
        assertTrue(repository.getQuestById("103")!!.tokens.single { it.id == 1033 }.isFound)
        assertEquals(setOf("0x0005"), ranged())

        // a repeated start replaces its location request rather than adding another
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        val listeners = locations.locationUpdateListeners.size
        service.onStartCommand(null, 0, 2)
        assertEquals(listeners, locations.locationUpdateListeners.size)

        // the next fix removes the found token's fence, as the token left the quest's list
        var before = refreshes()
        locations.simulateLocation(fix())
        waitUntil { refreshes() > before }
        assertFalse("1033" in GeofencingClient.getAddedGeofences() || "1033" in repository.geofences)

        // a destroyed service leaves no location request, job or beacon binding, and a new one ranges with one notifier
        service.onDestroy()
        assertTrue(locations.locationUpdateListeners.isEmpty() && !service.isActive && !beacons.isBound(service))
        before = refreshes()
        startServiceWithFix()
        waitUntil { refreshes() > before }
        assertEquals(1, beacons.rangingNotifiers.size)
    }
}
