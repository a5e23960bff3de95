/*
 * Checks the progress screen over one session: row order and claimability, the live recharge
 * countdown, the periodic reload timer across pause and resume, claiming a won prize, and the
 * countdown freezing once the screen closes. The reload timer is read by reflection from
 * ProgressFragment's private field, so renaming that field breaks this test. The tall-screen
 * qualifier keeps all three rows laid out, so getChildAt reaches each of them.
 */
package com.pi.sidequest.prizes

import android.location.Location
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import com.pi.sidequest.R
import com.pi.sidequest.ServerTest
import com.pi.sidequest.ui.progress.ProgressFragment
import java.util.Timer
import kotlin.concurrent.timerTask
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/** Job 14: bProgress -> ProgressFragment. */
@Config(qualifiers = "h2000dp")
class ProgressJobTest : ServerTest() {
    @Test
    fun progressShowsGaugesClaimsWonPrizeAndCountsDownRecharge() {
        logIn()
        runBlocking {
            repository.refreshQuests(Location("gps").apply { latitude = LAT; longitude = LON })
            repository.joinQuest("102")
            repository.joinQuest("105")
            repository.enterTokenGeofence("1051")
            repository.joinQuest("101")
            // Finding all three tokens of quest 101 wins its prize. Quest 105 gets one token and
            // quest 102 gets none.
            listOf("1011", "1012", "1013").forEach { repository.enterTokenGeofence(it) }
        }
        val main = startMain()
        main.findViewById<View>(R.id.bProgress).performClick()
        waitUntil { main.findViewById<RecyclerView>(R.id.rvQuests)?.childCount == 3 }
        val list = main.findViewById<RecyclerView>(R.id.rvQuests)
        fun row(i: Int) = list.getChildAt(i)
        fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

        // the active quest's won prize comes first and can be claimed
        assertEquals("Free coffee", text(row(0), R.id.tvRewardTitle))
        assertEquals("Completed", text(row(0), R.id.tvGaugeValue))
        assertEquals("Claim", text(row(0), R.id.bClaim))
        assertTrue(row(0).findViewById<View>(R.id.bClaim).isClickable)
        assertEquals("0 / 2 hidden tokens found", text(row(1), R.id.tvGaugeValue))
        assertFalse(row(1).findViewById<View>(R.id.bClaim).isClickable)

        // the recharge quest counts down to its recharge
        waitUntil { text(row(2), R.id.tvGaugeValue).startsWith("Recharging: 1:59:") }
        val first = text(row(2), R.id.tvGaugeValue)
        // Waiting for a different text proves the countdown keeps ticking rather than being drawn
        // once.
        waitUntil { text(row(2), R.id.tvGaugeValue) != first }

        // a pause without a stop ends the periodic reload, and the resume starts a new one
        val progress = main.supportFragmentManager.findFragmentById(R.id.flContent)!!
        // Each call reads the Timer currently stored in the field, so the instance before and
        // after the lifecycle change can be compared.
        fun reload() = ProgressFragment::class.java.getDeclaredField("timer").apply { isAccessible = true }.get(progress) as Timer
        val paused = reload()
        // Capping the fragment at STARTED pauses it without stopping it, and raising it back to
        // RESUMED resumes it. commitNow applies each step synchronously before the assertion.
        for (state in listOf(Lifecycle.State.STARTED, Lifecycle.State.RESUMED))
            main.supportFragmentManager.beginTransaction().setMaxLifecycle(progress, state).commitNow()
        assertNotSame(paused, reload())
        // A cancelled java.util.Timer rejects new tasks with IllegalStateException. This shows the
        // paused timer was cancelled and not merely replaced.
        assertThrows(IllegalStateException::class.java) { paused.schedule(timerTask {}, 60_000) }

        // The row view object is kept so its text can still be read after the screen closes.
        val recharge = row(2)
        row(0).findViewById<View>(R.id.bClaim).performClick()
        // Claiming removes the won row, so the adapter drops from three items to two.
        waitUntil { list.adapter!!.itemCount == 2 }
        assertEquals(setOf("201"), repository.claimedPrizes)
        assertEquals("Hidden Corners", text(list.getChildAt(0), R.id.tvQuestTitle))
        main.findViewById<View>(R.id.ivClose).performClick() // also stops the periodic reload
        idle()
        // and the recharge countdown of the rows it showed
        val left = text(recharge, R.id.tvGaugeValue)
        // If the countdown were still running, a real second and a half followed by idling would
        // change the text. Equal text shows it stopped.
        Thread.sleep(1500)
        idle()
        assertEquals(left, text(recharge, R.id.tvGaugeValue))
    }
}
