/*
 * Builds one progress list with six rows of different quest and prize types and checks the gauge,
 * odds, entry and claim texts that each type selects. All setup goes through the repository before
 * MainActivity starts. One quest's recharge fields are then overwritten in the repository cache,
 * so the countdown branch shows a value longer than a day. The tall-screen qualifier lets all six
 * rows be laid out at once, so every row can be found by title among the RecyclerView's children.
 */
package com.pi.sidequest.prizes

import android.location.Location
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pi.sidequest.R
import com.pi.sidequest.ServerTest
import kotlinx.coroutines.runBlocking
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.annotation.Config

/** ProgressAdapter's branches by quest type and prize type. */
@Config(qualifiers = "h4000dp")
class ProgressGaugeTest : ServerTest() {
    @Test
    fun gaugeTextOddsAndRaffleEntriesFollowQuestAndPrizeType() {
        logIn()
        runBlocking {
            repository.refreshQuests(Location("gps").apply { latitude = LAT; longitude = LON })
            repository.joinQuest("104")
            // Two answers are given for quest 104, which produces the 2 / 2 count asserted below.
            repository.answerQuestion("104", 1, 12)
            repository.answerQuestion("104", 2, 21)
            repository.joinQuest("106")
            repository.joinQuest("107")
            repository.enterTokenGeofence("1071")
            repository.enterTokenGeofence("1072")
            repository.joinQuest("105")
            repository.joinQuest("102")
        }
        val station = repository.quests["105"]!!
        // The cached quest is replaced with a recharge 30 hours ahead and a 48-hour period. Thirty
        // hours minus the few seconds of setup reads as 29:59:xx, which shows that hours past 24
        // are not folded into days.
        repository.quests["105"] = station.copy(rechargeCompletion = DateTime.now().plusHours(30), rechargeTimeHours = 48)
        val main = startMain()
        main.findViewById<View>(R.id.bProgress).performClick()
        waitUntil { main.findViewById<RecyclerView>(R.id.rvQuests)?.childCount == 6 }
        val list = main.findViewById<RecyclerView>(R.id.rvQuests)
        // Rows are located by prize title rather than by position, so the test does not depend on
        // list order. first throws if no laid-out row has that title.
        fun row(prize: String) = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tvRewardTitle).text == prize }
        fun text(prize: String, id: Int) = row(prize).findViewById<TextView>(id).text.toString()

        // a won trivia prize keeps its answer count instead of "Completed"
        assertEquals("2 / 2 questions answered", text("Museum ticket", R.id.tvGaugeValue))
        assertEquals("2 / 3 contributions", text("Concert ticket", R.id.tvGaugeValue))
        assertEquals("1:10 of winning", text("Ice cream", R.id.tvOdds))
        assertEquals(View.GONE, row("Ice cream").findViewById<View>(R.id.tvRewardEach).visibility)
        // a completed raffle not yet drawn: entered, draw date shown, not "Sorry" and not claimable
        assertEquals("Completed", text("Festival raffle", R.id.tvGaugeValue))
        assertEquals("Claim", text("Festival raffle", R.id.bClaim))
        assertFalse(row("Festival raffle").findViewById<View>(R.id.bClaim).isClickable)
        assertEquals("1 raffle entry", text("Festival raffle", R.id.tvRewardEach))
        // The expected text is formatted from the repository's own prize with the same pattern, so
        // the check holds whatever draw date the server seeds.
        assertEquals(repository.quests["107"]!!.prizes[0].drawDate!!.toString("MMMM d, yyyy"), text("Festival raffle", R.id.tvOdds))
        assertEquals(View.GONE, row("Festival badge").findViewById<View>(R.id.tvOdds).visibility)
        // a recharge more than a day away counts its days in hours
        waitUntil { text("Energy drink", R.id.tvGaugeValue).startsWith("Recharging: 29:59:") }
        // Closing the screen and draining the looper ends the test with the progress screen gone.
        main.findViewById<View>(R.id.ivClose).performClick()
        idle()
    }
}
