/*
 * Tests of the game rows on the home screen. liveRow waits for the live list to lay out a row and
 * returns the first one. The first test clicks that row's watch button and reads the
 * PlayerActivity intent for the stream URL, its headers and the match title. The second sets a
 * Google org in the network lookup and expects the button hidden while the row is still filled.
 * The last waits for the first upcoming row's timer to tick and checks the countdown's range.
 */
package com.pelrorex.footymedia

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelrorex.footymedia.Player.PlayerActivity
import com.pelrorex.footymedia.ui.Activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class WatchTest : AppTest() {
    private fun MainActivity.liveRow(): View {
        val list = findViewById<RecyclerView>(R.id.liveNowRecyclerView)
        waitUntil { list.childCount > 0 }
        return list.getChildAt(0)
    }

    @Test
    fun watchOpensThePlayerWithTheStreamItsHeadersAndTitle() {
        val main = launch()
        main.liveRow().findViewById<View>(R.id.watch_btn).performClick()
        val player = shadowOf(main).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, player.component!!.className)
        assertEquals("http://backend.footymedia.example/streams/g1.m3u8", player.dataString)
        // The extras carry the stream's request headers as "Name: value;Name: value".
        assertEquals("Referer: http://backend.footymedia.example/;X-Stream-Key: g1-key", player.getStringExtra("stream_extras"))
        assertEquals("Northbridge vs Eastport", player.getStringExtra("ep_name"))
    }

    @Test
    fun watchIsHiddenInReview() {
        backend.settings.put("org", "Google LLC")
        val row = launch().liveRow()
        assertEquals(View.GONE, row.findViewById<View>(R.id.watch_btn).visibility)
        assertEquals("Northbridge", row.findViewById<TextView>(R.id.team_one_name).text)
    }

    @Test
    fun upcomingGamesCountDownToKickOff() {
        val main = launch()
        val list = main.findViewById<RecyclerView>(R.id.upcomingRecyclerView)
        waitUntil { list.childCount > 0 }
        val timer = list.getChildAt(0).findViewById<TextView>(R.id.timer)
        // Waits until the first tick replaces the "00:00:00" the timer shows before it has run.
        waitUntil { timer.text != "00:00:00" }
        // Accepting minute 34 or 35 allows a minute boundary to pass during the run. The text is
        // passed as the message so a failure shows it.
        assertTrue(timer.text.toString(), timer.text.matches(Regex("01:3[45]:\\d\\d")))
    }
}
