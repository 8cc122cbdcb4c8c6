package com.pelrorex.footymedia

import android.graphics.Color
import com.pelrorex.footymedia.Utils.GamesCountDown
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CountdownAndColoursTest {
    @Test
    fun theCountdownReadsHoursMinutesAndSecondsAndKeepsLongHours() {
        val ticks = mutableListOf<String>()
        val countDown = GamesCountDown(0)
        countDown.CountDownListener(object : GamesCountDown.CountDownListener {
            override fun onTick(remainingTime: String) {
                ticks += remainingTime
            }
        })
        countDown.onTick(3_725_000)
        countDown.onTick(100 * 3_600_000L + 59_000)
        assertEquals(listOf("01:02:05", "100:00:59"), ticks)
    }

    @Test
    fun blendedColoursMixEachChannelAndTruncate() {
        val blended = blendColors(Color.argb(0, 0, 255, 10), Color.argb(255, 255, 0, 20), 0.5f)
        assertEquals(Color.argb(127, 127, 127, 15), blended)
    }
}
