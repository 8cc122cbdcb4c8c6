package com.pelrorex.footymedia

import android.view.View
import android.widget.TextView
import com.pelrorex.footymedia.ui.Activities.MainActivity
import com.pelrorex.footymedia.ui.Highlights.HighlightsFragment
import com.pelrorex.footymedia.ui.Home.HomeFragment
import com.pelrorex.footymedia.ui.Settings.SettingsFragment
import com.pelrorex.footymedia.ui.Standings.StandingsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class TabsTest : AppTest() {
    private fun MainActivity.tab(position: Int) =
        (findViewById<View>(R.id.bottomNavigation) as android.view.ViewGroup).getChildAt(position)

    @Test
    fun theBottomNavigationSwitchesScreensAndTitles() {
        val main = launch()
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.container) is HomeFragment)
        val screens = listOf(
            "Highlights." to HighlightsFragment::class.java, "Standings." to StandingsFragment::class.java,
            "Settings." to SettingsFragment::class.java, "Sports." to HomeFragment::class.java
        )
        for ((i, screen) in screens.withIndex()) {
            main.tab((i + 1) % 4).performClick()
            waitUntil { screen.second.isInstance(main.supportFragmentManager.findFragmentById(R.id.container)) }
            assertEquals(screen.first, main.findViewById<TextView>(R.id.title_two).text)
            assertTrue(main.tab((i + 1) % 4).isActivated)
        }
    }

    @Test
    fun inReviewHidesTheHighlightsTab() {
        backend.config.put("in_review", true)
        assertEquals(View.GONE, launch().findViewById<View>(R.id.c_highlights).visibility)
    }
}
