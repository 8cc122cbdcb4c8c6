/*
 * Tests the Home lists built from the stub backend's games. They check which games reach the live
 * and upcoming adapters, how kick-off times are parsed, how extra stream links are split and
 * defaulted, and that an empty section is hidden. games() casts the two recycler views' adapters
 * to their concrete types to read the parsed Game lists.
 */
package com.pelrorex.footymedia

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.pelrorex.footymedia.ui.Activities.MainActivity
import com.pelrorex.footymedia.ui.Home.LiveGamesAdapter
import com.pelrorex.footymedia.ui.Home.UpcomingGamesAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class HomeTest : AppTest() {
    private fun MainActivity.games(): Pair<LiveGamesAdapter, UpcomingGamesAdapter> {
        return Pair(
            findViewById<RecyclerView>(R.id.liveNowRecyclerView).adapter as LiveGamesAdapter,
            findViewById<RecyclerView>(R.id.upcomingRecyclerView).adapter as UpcomingGamesAdapter
        )
    }

    @Test
    fun homeListsTheLiveAndUpcomingGames() {
        val now = System.currentTimeMillis()
        val (live, upcoming) = launch().games()
        assertEquals(listOf("Northbridge", "Westfield"), live.games.map { it.teamOneName })
        assertEquals(listOf("Lakeside"), upcoming.games.map { it.teamOneName })
        // The server's Karachi wall-clock time is read back as the kick-off instant.
        assertTrue(Math.abs(upcoming.games[0].matchTime - (now + 95 * 60_000)) < 10_000)
        assertTrue(Math.abs(live.games[0].matchTime - (now - 30 * 60_000)) < 10_000)
    }

    @Test
    fun additionalLinksAreSplitAndAbsentOnesFallBackToTheChannel() {
        val (live, _) = launch().games()
        val listed = live.games[0]
        // The second title keeps its leading space, showing that the split does not trim.
        assertEquals(listOf("HD", " SD"), listOf(listed.additionLink1Title, listed.additionLink2Title))
        assertEquals("http://backend.footymedia.example/streams/g1-sd.m3u8", listed.additionLink2)
        val missing = live.games[1]
        // A game without extra links gets the titles "Link 1" and "Link 2", and its channel stream
        // becomes the first link.
        assertEquals(listOf("Link 1", "Link 2"), listOf(missing.additionLink1Title, missing.additionLink2Title))
        assertEquals(missing.matchStream, missing.additionLink1)
        assertEquals("http://backend.footymedia.example/streams/g2.m3u8", missing.additionLink2)
    }

    @Test
    fun anEmptySectionIsHidden() {
        // Removes the third stub game, the only upcoming one, leaving that section empty.
        backend.games.remove(2)
        val main = launch()
        assertEquals(View.GONE, main.findViewById<View>(R.id.upcomingHeader).visibility)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.liveNowHeader).visibility)
    }

    @Test
    fun aNetworkErrorShowsAToast() {
        val main = launch()
        backend.stop()
        (main.findViewById<android.view.ViewGroup>(R.id.bottomNavigation)).getChildAt(0).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Network error" }
    }
}
