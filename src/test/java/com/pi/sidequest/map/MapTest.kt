/*
 * Serves as the base for map tests: it builds MainActivity under Robolectric and offers helpers to
 * drive it. openMain logs in, joins quests and grants location permissions, then sets up the
 * activity. It starts the location service from the intent the activity issued, sends a GPS fix,
 * and waits for a location, a refreshed quest cache and the markers. The other helpers advance the
 * main looper, poll conditions, find marker symbols by token id and tap them by projecting their
 * coordinates to screen pixels. After each test the stub server is replaced.
 */
package com.pi.sidequest.map

import android.Manifest.permission.ACCESS_BACKGROUND_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.pi.sidequest.ServerTest
import com.pi.sidequest.core.services.QuestLocationService
import com.pi.sidequest.ui.main.MainActivity
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import stubserver.GameServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Opens MainActivity as the system would: permissions granted, location service bound and started, a GPS fix. */
abstract class MapTest : ServerTest() {
    /**
     * Kept so tests can drive the activity's lifecycle, for example destroy it.
     */
    lateinit var controller: ActivityController<MainActivity>
    lateinit var main: MainActivity
    /**
     * Reads the map through mapContext's callback; the !! expects the callback to have run before
     * mapContext returns.
     */
    val map: MapboxMap get() { var m: MapboxMap? = null; main.mapContext { m = it }; return m!! }

    /** A fresh game server for the next test, so joined quests and found tokens don't carry over. */
    @After
    fun freshServer() {
        server.stop()
        server = GameServer.start(0)
        // Points the API URL property at the new server's base URL.
        System.setProperty("sidequest.api.url", server.baseUrl())
    }

    /** Lets the main looper's clock run, so the render loop and layout passes get their turns. */
    fun tick() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150))

    /**
     * Polls the condition after each tick for up to ten seconds of wall time, sleeping 10 ms
     * between rounds so background threads can progress; if the condition is still false at the
     * deadline, the test fails with "timed out".
     */
    fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            tick()
            if (done()) return
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(10)
        }
    }

    fun fix(lat: Double = LAT, lon: Double = LON) =
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location("gps").apply {
            // An accuracy of 5 m and the current time make the fix precise and fresh.
            latitude = lat; longitude = lon; accuracy = 5f; time = System.currentTimeMillis()
        })

    fun openMain(vararg joined: String): MainActivity {
        logIn()
        runBlocking { joined.forEach { repository.joinQuest(it) } }
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_BACKGROUND_LOCATION)
        // The snapshot is compared by identity later, to detect the cache refresh this fix
        // triggers.
        val cached = repository.quests
        val service = bindableLocationService()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        main = controller.get()
        idle()
        // Robolectric does not run started services on its own, so the test takes the intent the
        // activity sent and delivers the start command itself.
        val started = shadowOf(app).nextStartedService
        assertEquals(QuestLocationService::class.java.name, started.component!!.className)
        service.withIntent(started).startCommand(0, 1)
        fix()
        // Waits for a location, a replaced cache, and at least one marker per token of the joined
        // non-hidden quests.
        until { main.userLocation != null && repository.quests !== cached && main.tokenMarkers.size >= joinedTokens() }
        return main
    }

    /**
     * Hidden quests' tokens are left out because they show only when near or found, so they may
     * have no markers at the start.
     */
    private fun joinedTokens() = repository.joinedQuests.filter { it.type.type.name != "HIDDEN" }.sumOf { it.tokens.size }

    /**
     * Each tokenMarkers entry holds the token id second and the symbol id third; the symbol id is
     * looked up among the symbol manager's annotations. The result is null when the token has no
     * marker.
     */
    fun symbol(tokenId: Int) = main.tokenMarkers.firstOrNull { it.second == tokenId }
        ?.let { main.symbolManager!!.annotations[it.third] }

    fun icon(tokenId: Int) = symbol(tokenId)?.iconImage

    fun tap(tokenId: Int) {
        // Projects the symbol's coordinates to screen pixels and dispatches a down and up pair
        // there, so the map sees a tap on that symbol.
        val p = map.projection.toScreenLocation(symbol(tokenId)!!.latLng)
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            main.mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, p.x, p.y, 0))
        tick()
    }

    fun <T : View> v(id: Int): T = main.findViewById(id)
    fun text(id: Int) = v<TextView>(id).text.toString()
}
