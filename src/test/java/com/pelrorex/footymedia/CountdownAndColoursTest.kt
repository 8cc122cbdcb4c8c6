/*
 * Robolectric tests of three helpers that run without starting the app: GamesCountDown's tick
 * formatting, how an UpcomingGamesAdapter row counts down after being rebound to another game, and
 * blendColors' per-channel mix.
 */
package com.pelrorex.footymedia

import android.graphics.Color
import android.os.Looper
import android.widget.FrameLayout
import com.pelrorex.footymedia.Utils.GamesCountDown
import com.pelrorex.footymedia.ui.Home.UpcomingGamesAdapter
import com.pelrorex.footymedia.ui.Models.Game
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CountdownAndColoursTest {
    @Test
    fun theCountdownReadsHoursMinutesAndSecondsAndKeepsLongHours() {
        val ticks = mutableListOf<String>()
        val countDown = GamesCountDown(0)
        countDown.setCountDownListener(object : GamesCountDown.CountDownListener {
            override fun onTick(remainingTime: String) {
                ticks += remainingTime
            }
        })
        // onTick is called directly rather than waiting on a timer. 3,725,000 ms is 1 h, 2 min and
        // 5 s, so the listener receives 01:02:05.
        countDown.onTick(3_725_000)
        // 100 hours plus 59 s shows that hours are neither wrapped nor capped at two digits.
        countDown.onTick(100 * 3_600_000L + 59_000)
        assertEquals(listOf("01:02:05", "100:00:59"), ticks)
    }

    @Test
    fun aRowBoundToAnotherGameCountsDownThatGameAlone() {
        val context = RuntimeEnvironment.getApplication()
        val games = listOf(1L, 2L).map {
            // Kick-offs are one and two hours from now; every other field is blank.
            Game("", "", "", "", "", "", System.currentTimeMillis() + it * 3_600_000, "", "", "", "", "", "", "", "", "", "", false)
        }
        val adapter = UpcomingGamesAdapter(context, games)
        val row = adapter.onCreateViewHolder(FrameLayout(context), 0)
        adapter.onBindViewHolder(row, 0)
        // Half a second in, the same row is rebound to the second game, so the first game's
        // countdown must stop writing into it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        adapter.onBindViewHolder(row, 1)
        // The first game's timer would tick last, at 2000 ms, and write its time into the row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1700))
        // The second game is about 2 h away, so after roughly 2.2 s its remaining time reads
        // 01:59:xx.
        assertTrue(row.timer.text.toString(), row.timer.text.startsWith("01:59:"))
    }

    @Test
    fun blendedColoursMixEachChannelAndTruncate() {
        // Each channel is mixed at ratio 0.5. Alpha is (0+255)/2 = 127.5, truncated to 127; red
        // and green are likewise 127; blue is (10+20)/2 = 15.
        val blended = blendColors(Color.argb(0, 0, 255, 10), Color.argb(255, 255, 0, 20), 0.5f)
        assertEquals(Color.argb(127, 127, 127, 15), blended)
    }
}
