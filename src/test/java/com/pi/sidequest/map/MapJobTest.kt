/*
 * Checks the map screen once MainActivity is open with a fix. It covers the quests cached around
 * the fix, the header's title, counter and countdown, token icons for active and inactive quests,
 * and medallions for unjoined quests. It also covers the header arrows cycling through joined
 * quests, hiding markers, recentring the camera, and opening the details, token and trivia screens
 * from the header. The last test checks TokenMarkerComparator's ordering directly, with no
 * activity.
 */
package com.pi.sidequest.map

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.geometry.LatLng
import com.pi.sidequest.R
import com.pi.sidequest.ui.main.TokenMarkerComparator
import java.util.concurrent.ConcurrentSkipListSet
import kotlinx.coroutines.runBlocking
import com.pi.sidequest.ui.quest.QuestDetailsFragment
import com.pi.sidequest.ui.tokens.TokenListFragment
import com.pi.sidequest.ui.trivia.TriviaListFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class MapJobTest : MapTest() {
    /**
     * The fragment now in the main content container, used to see which screen a header tap
     * opened.
     */
    private fun content() = main.supportFragmentManager.findFragmentById(R.id.flContent)

    @Test
    fun questsNearTheFixShowAsSymbolsMedallionsHeaderAndCountdown() {
        openMain("101")
        // The counter and the medallion list fill in asynchronously after the fix, so the test
        // waits for both.
        until { text(R.id.tvContent).isNotEmpty() && v<RecyclerView>(R.id.rvMedallions).adapter!!.itemCount > 0 }
        // All seven quests near the fix are cached, joined or not.
        assertEquals(listOf("101", "102", "103", "104", "105", "106", "107"), repository.quests.keys.sorted())
        assertEquals("Old Town Walk", text(R.id.tvQuestTitle))
        assertEquals("0/3", text(R.id.tvContent))
        for (token in 1011..1013) assertEquals(R.drawable.ic_token_location_uncollected.toString(), icon(token))
        // One medallion per type of the six quests not joined.
        assertEquals(6, v<RecyclerView>(R.id.rvMedallions).adapter!!.itemCount)
        // The regex leaves the seconds digit open; the actual text is passed as the failure
        // message.
        assertTrue(text(R.id.tvCountdownContent), text(R.id.tvCountdownContent).matches(Regex("13:23:5\\d")))
        // Blanking the countdown and waiting shows that a running timer writes it again.
        v<TextView>(R.id.tvCountdownContent).text = ""
        until { text(R.id.tvCountdownContent).isNotEmpty() }

        // with the last joined quest left, the header's arrows have no quest to move to
        runBlocking { repository.leaveQuest("101") }
        v<View>(R.id.ivRight).performClick()
        v<View>(R.id.ivLeft).performClick()
        until { v<View>(R.id.clHeader).visibility == View.GONE }
    }

    @Test
    fun mapControlsCycleQuestsHideTokensRecentreAndOpenScreens() {
        openMain("101", "103", "104")
        val joined = repository.joinedQuests
        // Cycling starts from wherever the active quest sits in the joined list.
        val start = joined.indexOf(repository.activeQuest)
        for (step in 1..3) {
            v<View>(R.id.ivRight).performClick()
            // Three right taps visit each joined quest and wrap back: with start 0 the titles are
            // joined[1], joined[2], joined[0].
            until { text(R.id.tvQuestTitle) == joined[(start + step) % 3].title }
        }
        v<View>(R.id.ivLeft).performClick()
        // One left tap after the full cycle lands on index (start + 2) % 3, one step back from the
        // start.
        until { text(R.id.tvQuestTitle) == joined[(start + 2) % 3].title }
        // Go to the trail quest: its tokens are active, the others' not.
        while (repository.activeQuest!!.id != "103") v<View>(R.id.ivRight).performClick()
        // Once the trail is active, quest 101's token switches to the nonactive icon.
        until { text(R.id.tvQuestTitle) == "Riverside Trail" && icon(1011) == R.drawable.ic_token_location_uncollected_nonactive.toString() }
        assertEquals(R.drawable.ic_token_trail_uncollected.toString(), icon(1031))
        assertEquals("0/3", text(R.id.tvContent))
        until { text(R.id.tvCountdownContent).startsWith("4:23:") } // the trail's 5 days

        v<ImageView>(R.id.ivHideMarkers).performClick()
        // Hiding markers removes the tokens of inactive quests (1011, 1041), while the active
        // trail's token 1031 stays shown.
        until { symbol(1011) == null && symbol(1041) == null }
        // The eye button switches to the disabled drawable while markers are hidden.
        assertEquals(R.drawable.ic_eye_disabled, shadowOf(v<ImageView>(R.id.ivHideMarkers).drawable).createdFromResId)
        assertTrue(symbol(1031) != null)
        v<ImageView>(R.id.ivHideMarkers).performClick()
        until { symbol(1011) != null && symbol(1041) != null }

        // Moves the camera away and taps the target button; the camera returns to the fix within
        // 1e-9 degrees.
        map.cameraPosition = CameraPosition.Builder().target(LatLng(46.0, 16.0)).build()
        v<View>(R.id.ivTarget).performClick()
        tick()
        assertEquals(LAT, map.cameraPosition.target.latitude, 1e-9)
        assertEquals(LON, map.cameraPosition.target.longitude, 1e-9)

        // Tapping the title opens quest details for the active quest.
        v<View>(R.id.tvQuestTitle).performClick()
        tick()
        assertEquals("Riverside Trail", (content() as QuestDetailsFragment).requireView().findViewById<TextView>(R.id.tvQuestTitle).text)
        main.supportFragmentManager.popBackStackImmediate()

        // The counter opens the token list for a token quest and, for trivia quest 104, the trivia
        // list.
        v<View>(R.id.clCounter).performClick()
        tick()
        assertTrue(content() is TokenListFragment)
        main.supportFragmentManager.popBackStackImmediate()
        while (repository.activeQuest!!.id != "104") v<View>(R.id.ivRight).performClick()
        until { text(R.id.tvContent) == main.getString(R.string.quest_trivia_message) }
        v<View>(R.id.clCounter).performClick()
        tick()
        assertTrue(content() is TriviaListFragment)
    }

    @Test
    fun tokenMarkersAreOrderedByQuestTokenAndSymbolAndEqualOnlyWhenAllMatch() {
        // The markers are Triples of quest id, token id and symbol id, compared in that order; the
        // set keeps one entry per compare-equal key.
        val markers = ConcurrentSkipListSet(TokenMarkerComparator)
        markers.addAll(listOf(Triple("102", 1, 0L), Triple("101", 2, 0L), Triple("101", 1, 1L), Triple("101", 1, 0L), Triple("101", 1, 0L)))
        // Quest "101" comes before "102", then token 1 before 2, then symbol 0 before 1; the
        // duplicate Triple collapses, so five inputs give four.
        assertEquals(listOf(Triple("101", 1, 0L), Triple("101", 1, 1L), Triple("101", 2, 0L), Triple("102", 1, 0L)), markers.toList())
    }
}
