/*
 * Drives the prize list end to end through a real MainActivity: a quest is won and its prize
 * claimed through the repository before the activity starts, so the list opens with exactly one
 * row. The first test takes that row through redemption, which needs two taps on the view-code
 * button. It then checks that closing the redemption reloads the list with the row marked redeemed
 * and no longer opening a redemption. The second test checks the expiry warning on a prize close
 * to its end.
 */
package com.pi.sidequest.prizes

import android.location.Location
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pi.sidequest.R
import com.pi.sidequest.ServerTest
import com.pi.sidequest.ui.main.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/** Job 15: bPrizes -> PrizeListFragment -> RedemptionFragment; PrizeAdapter's expiry warning. */
class PrizesJobTest : ServerTest() {
    /** Wins [quest] by finding its [tokens], claims its [prize] and opens the prize list. */
    private fun prizeListAfterClaiming(quest: String, tokens: List<String>, prize: String): MainActivity {
        logIn()
        runBlocking {
            // The steps run in a fixed order: quests are loaded around the shared LAT/LON
            // position, then the quest is joined, then each token is found, and only then is the
            // prize claimed.
            repository.refreshQuests(Location("gps").apply { latitude = LAT; longitude = LON })
            repository.joinQuest(quest)
            tokens.forEach { repository.enterTokenGeofence(it) }
            repository.claimPrize(prize)
        }
        val main = startMain()
        main.findViewById<View>(R.id.bPrizes).performClick()
        // The safe call makes the check false rather than throwing while the fragment's
        // RecyclerView is not yet inflated, so polling continues until exactly one row is laid
        // out.
        waitUntil { main.findViewById<RecyclerView>(R.id.rvRewards)?.childCount == 1 }
        return main
    }

    @Test
    fun claimedPrizeIsListedAndTwiceTapRedeemsAndRevealsQrCode() {
        val main = prizeListAfterClaiming("101", listOf("1011", "1012", "1013"), "201")
        // The list holds a single row, so child 0 is the claimed prize.
        val row = main.findViewById<RecyclerView>(R.id.rvRewards).getChildAt(0)
        fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
        assertEquals("Free coffee", text(row, R.id.tvPrizeName))
        assertEquals("From Cafe Centrale", text(row, R.id.tvVendorName))
        assertEquals("Redeem", text(row, R.id.tvRedeemPrize))
        // Only the prefix is checked, because the rest of the text follows the prize's expiry
        // date.
        assertTrue(text(row, R.id.tvPrizeExpires).startsWith("Expires "))
        // The warning stays hidden for this prize, which is the opposite of the second test.
        assertEquals(View.GONE, row.findViewById<View>(R.id.tvPrizeNotification).visibility)

        row.findViewById<View>(R.id.tvRedeemPrize).performClick()
        // idle drains queued main-looper work so the redemption screen is attached before its
        // button is looked up.
        idle()
        val button = main.findViewById<View>(R.id.bPrizeViewCode)
        button.performClick()
        // The first tap only shows this toast and reveals nothing yet.
        assertEquals("Tap again to redeem this prize.", ShadowToast.getTextOfLatestToast())
        button.performClick()
        // The second tap redeems, and the code view appears asynchronously, so the test waits
        // instead of asserting at once.
        waitUntil { main.findViewById<View>(R.id.vPrizeRedemptionCode).visibility == View.VISIBLE }
        assertEquals(View.GONE, button.visibility)
        // The QR drawable is set after the code view shows, so it is awaited separately.
        waitUntil { main.findViewById<ImageView>(R.id.ivPrizeQrCode).drawable != null }

        // closing the redemption reloads the list with the prize redeemed
        main.findViewById<View>(R.id.flRedeem).findViewById<View>(R.id.ivClose).performClick()
        // The row is fetched from the RecyclerView again on every poll because the reload rebinds
        // the rows.
        waitUntil { text(main.findViewById<RecyclerView>(R.id.rvRewards).getChildAt(0), R.id.tvRedeemPrize) == "Redeemed" }
        // the redeemed row's button no longer opens a redemption
        main.findViewById<RecyclerView>(R.id.rvRewards).getChildAt(0).findViewById<View>(R.id.tvRedeemPrize).performClick()
        idle()
        // No redemption screen opened, so its button is not in the view hierarchy.
        assertNull(main.findViewById<View>(R.id.bPrizeViewCode))
    }

    @Test
    fun prizeExpiringWithinThreeDaysShowsExpiresSoon() {
        // Quest 103 and prize 203 form the case whose expiry falls within three days, so the
        // warning shows while the prize can still be redeemed.
        val main = prizeListAfterClaiming("103", listOf("1031", "1032", "1033"), "203")
        val note = main.findViewById<TextView>(R.id.tvPrizeNotification)
        assertEquals(View.VISIBLE, note.visibility)
        assertEquals("Expires soon", note.text.toString())
        assertEquals("Redeem", main.findViewById<TextView>(R.id.tvRedeemPrize).text.toString())
    }
}
