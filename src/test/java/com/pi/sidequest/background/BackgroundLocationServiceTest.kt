package com.pi.sidequest.background

import com.google.android.gms.location.GeofencingClient
import com.pi.sidequest.R
import com.pi.sidequest.ServerTest
import com.pi.sidequest.core.services.GeofenceBroadcastReceiver
import org.altbeacon.beacon.Beacon
import org.altbeacon.beacon.BeaconManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class BackgroundLocationServiceTest : ServerTest() {
    @Test
    fun fixRegistersTokenFencesAndEachRangedBeaconFindsItsToken() {
        startServiceWithFix("103", "106")
        val ids = setOf("1031", "1032", "1033")
        waitUntil { repository.geofences.keys.containsAll(ids) }
        assertTrue(GeofencingClient.getAddedGeofences().keys.containsAll(ids))
        assertEquals(GeofenceBroadcastReceiver::class.java.name,
            shadowOf(GeofencingClient.getPendingIntent("1033")).savedIntent.component!!.className)
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == app.getString(R.string.action_refresh) })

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
    }
}
