package com.pi.sidequest.prizes

import android.location.Location
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pi.sidequest.R
import com.pi.sidequest.ServerTest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

/** PrizeAdapter: a claimed prize expiring within three days carries the warning. */
class PrizeListStatesTest : ServerTest() {
    @Test
    fun prizeExpiringWithinThreeDaysShowsExpiresSoon() {
        logIn()
        runBlocking {
            repository.refreshQuests(Location("gps").apply { latitude = LAT; longitude = LON })
            repository.joinQuest("103")
            listOf("1031", "1032", "1033").forEach { repository.enterTokenGeofence(it) }
            repository.claimPrize("203")
        }
        val main = startMain()
        main.findViewById<View>(R.id.bPrizes).performClick()
        waitUntil { main.findViewById<RecyclerView>(R.id.rvRewards)?.childCount == 1 }
        val note = main.findViewById<TextView>(R.id.tvPrizeNotification)
        assertEquals(View.VISIBLE, note.visibility)
        assertEquals("Expires soon", note.text.toString())
        assertEquals("Redeem", main.findViewById<TextView>(R.id.tvRedeemPrize).text.toString())
    }
}
