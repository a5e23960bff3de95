/*
 * Checks what tapping a token marker does, depending on where the last fix puts the player and on
 * the token's kind. Each test opens MainActivity through MapTest with some quests joined, moves
 * the simulated GPS fix and taps a marker's screen position. The outcome is read from the marker's
 * icon resource, the header counter, toasts, the snackbar or the repository. The tests cover
 * in-range collection, repeated and out-of-range taps, hidden tokens that appear only nearby,
 * recharge tokens, a tap before any fix, a lost server connection, and teardown of the map's
 * coroutines and timers.
 */
package com.pi.sidequest.map

import android.Manifest.permission.ACCESS_BACKGROUND_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.view.View
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.geometry.LatLng
import com.pi.sidequest.R
import com.pi.sidequest.ui.snackbar
import kotlin.concurrent.timerTask
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class CollectTokenTest : MapTest() {
    /**
     * Clears earlier toasts so the text read back can only come from this tap.
     */
    private fun toastAfterTap(token: Int): String {
        ShadowToast.reset()
        tap(token)
        return ShadowToast.getTextOfLatestToast()
    }

    /**
     * The cache map is snapshotted so the wait also covers the refresh the new fix triggers: the
     * map must be replaced by a new instance, compared by identity, not merely changed.
     */
    private fun moveTo(lat: Double, lon: Double) {
        val cached = repository.quests
        fix(lat, lon)
        until { main.userLocation?.latitude == lat && main.userLocation?.longitude == lon && repository.quests !== cached }
    }

    @Test
    fun tappingATokenCollectsItInRangeAndOtherwiseExplains() {
        openMain("101", "104", "107")
        moveTo(45.0009, 15.0) // at the Fountain
        tap(1011)
        until { icon(1011) == R.drawable.ic_token_location_collected.toString() }
        assertEquals("Old Town Walk", repository.activeQuest!!.title)
        until { text(R.id.tvContent) == "1/3" }
        // Fetches the quests again from the stub server to confirm the find was stored there, not
        // only in the local cache.
        val onServer = runBlocking { repository.getQuestsNear(LAT, LON, org.joda.time.DateTime(0)) }
        assertTrue(onServer.first { it.id == "101" }.tokens.first { it.id == 1011 }.isFound)

        assertEquals(main.getString(R.string.notif_already_collected), toastAfterTap(1011))
        // Each refused tap gets its own toast instead of collecting: the already found token, a
        // token too far away, and the trivia quest's token.
        assertEquals(main.getString(R.string.notif_out_of_range_token), toastAfterTap(1012))
        assertEquals(main.getString(R.string.notif_trivia_out), toastAfterTap(1041))
        moveTo(45.0, 15.0025) // at the festival's inactive Fireworks
        assertEquals(main.getString(R.string.notif_not_active), toastAfterTap(1073))
        // The refused event token keeps its uncollected icon.
        assertEquals(R.drawable.ic_token_event_uncollected.toString(), icon(1073))
    }

    @Test
    fun hiddenTokensShowOnlyWhenNearOrFound() {
        openMain("102")
        // One tick lets any symbols be drawn before checking that both hidden tokens are absent at
        // the start location.
        tick()
        assertNull(symbol(1021))
        assertNull(symbol(1022))
        moveTo(45.0018, 15.0013) // at the Old Well
        until { symbol(1021) != null }
        assertEquals(R.drawable.ic_token_hidden_uncollected.toString(), icon(1021))
        // Only the hidden token near the fix appears; the other stays off the map.
        assertNull(symbol(1022))
        tap(1021)
        until { icon(1021) == R.drawable.ic_token_hidden_collected.toString() }
        moveTo(44.9995, 14.9975) // at the Garden Gate: the found well stays
        until { symbol(1022) != null }
        // A found hidden token stays on the map even when the player is no longer near it.
        assertEquals(R.drawable.ic_token_hidden_collected.toString(), icon(1021))
        moveTo(LAT, LON)
        // Back at the start, the unfound hidden token disappears again while the found one
        // remains.
        until { symbol(1022) == null }
        assertEquals(R.drawable.ic_token_hidden_collected.toString(), icon(1021))
    }

    @Test
    fun rechargeTokenStaysCollectedWhileRecharging() {
        openMain("101", "105")
        moveTo(45.0004, 14.999) // at the Generator
        tap(1051)
        // Right after collecting, the header shows a recharge countdown just under two hours; the
        // last digit is left open for the seconds that pass before the check.
        until { text(R.id.tvContent).matches(Regex("1:59:5\\d")) }
        assertEquals(R.drawable.ic_token_recharge_collected.toString(), icon(1051))
        assertEquals(main.getString(R.string.notif_come_back_again), toastAfterTap(1051))
        // The header arrow wraps around the joined quests, so clicking until quest 101 is active
        // always ends.
        while (repository.activeQuest!!.id != "101") v<View>(R.id.ivRight).performClick()
        // While another quest is active the recharge token keeps a collected icon, in its
        // nonactive variant.
        until { icon(1051) == R.drawable.ic_token_recharge_collected_nonactive.toString() }
        until { text(R.id.tvContent) == "0/3" }

        // closing the map ends its coroutines and both countdowns
        while (repository.activeQuest!!.id != "105") v<View>(R.id.ivRight).performClick()
        // The recharge countdown exists only while the recharge quest is active, so both timers
        // are captured after it appears.
        until { main.rechargeCountdownTimer != null }
        val timers = listOf(main.countDownTimer!!, main.rechargeCountdownTimer!!)
        // A job that only waits for cancellation, launched in the activity's scope, shows whether
        // destroying the activity cancels that scope.
        val work = main.launch { awaitCancellation() }
        controller.destroy()
        assertTrue(work.isCancelled)
        // java.util.Timer throws IllegalStateException when scheduling on a cancelled timer, so
        // this proves destroy cancelled both timers.
        timers.forEach { assertThrows(IllegalStateException::class.java) { it.schedule(timerTask {}, 60_000) } }
    }

    @Test
    fun tokenTappedBeforeAnyLocationFixIsOutOfRange() {
        // Sets up like openMain but starts no location service and sends no fix, so userLocation
        // stays null.
        logIn()
        runBlocking { repository.joinQuest("101") }
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_BACKGROUND_LOCATION)
        main = startMain()
        until { symbol(1011) != null }
        // Points the camera at the start so the marker is on screen for the tap.
        map.cameraPosition = CameraPosition.Builder().target(LatLng(LAT, LON)).build()
        assertNull(main.userLocation)
        assertEquals(main.getString(R.string.notif_out_of_range_token), toastAfterTap(1011))
    }

    @Test
    fun collectingWithoutAConnectionPutsTheTokenBackAndSaysSo() {
        openMain("101")
        moveTo(45.0009, 15.0) // at the Fountain
        // With the stub server stopped, the collect request fails.
        server.stop()
        tap(1011)
        assertEquals(main.getString(R.string.error_connection), snackbar(main))
        // The token is not left marked found in the cache, and the loading overlay is hidden
        // again.
        assertFalse(repository.quests["101"]!!.tokens.first { it.id == 1011 }.isFound)
        assertEquals(View.GONE, v<View>(R.id.vLoading).visibility)
    }
}
