package com.pelrorex.footymedia

import android.os.Looper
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
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class TabsTest : AppTest() {
    private fun MainActivity.tab(position: Int) =
        (findViewById<View>(R.id.bottomNavigation) as android.view.ViewGroup).getChildAt(position)

    @Test
    fun theBottomNavigationSwitchesScreensAndTitles() {
        val main = launch()
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.container) is HomeFragment)
        val screens = listOf(
            Triple("Highlights.", HighlightsFragment::class.java, R.id.recycler_view),
            Triple("Standings.", StandingsFragment::class.java, R.id.standingsRecyclerView),
            Triple("Settings.", SettingsFragment::class.java, R.id.theme_act),
            Triple("Sports.", HomeFragment::class.java, R.id.mainContent)
        )
        for ((i, screen) in screens.withIndex()) {
            main.tab((i + 1) % 4).performClick()
            waitUntil { screen.second.isInstance(main.supportFragmentManager.findFragmentById(R.id.container)) }
            assertEquals(screen.first, main.findViewById<TextView>(R.id.title_two).text)
            assertTrue(main.tab((i + 1) % 4).isActivated)
            waitUntil { main.findViewById<View>(screen.third)?.isShown == true && main.findViewById<View>(R.id.loading)?.isShown != true }
        }
    }

    /** Opens Settings at once, so that the screen shown now is gone when its answer or error comes. */
    private fun MainActivity.leave() {
        tab(3).performClick()
        supportFragmentManager.executePendingTransactions()
    }

    @Test
    fun aScreenLeftBeforeItsAnswerOrErrorComesIsLeftAlone() {
        val main = launch()
        for (answered in listOf(true, false)) {
            main.tab(2).performClick()
            waitUntil { (main.supportFragmentManager.findFragmentById(R.id.container) as? StandingsFragment)?.LEAGUES_MAP?.isNotEmpty() == true }
            if (!answered) backend.stop()
            val asked = backend.log.size
            val standings = main.supportFragmentManager.findFragmentById(R.id.container) as StandingsFragment
            standings.fetchStandings(standings.LEAGUES_MAP["Champions Cup"]!!)
            main.leave()
            for (position in 0..2) {
                main.tab(position).performClick()
                main.supportFragmentManager.executePendingTransactions()
                main.leave()
            }
            if (answered) waitUntil { backend.log.drop(asked).count { it.contains(" /api/") } == 4 }
            repeat(50) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
                Thread.sleep(5)
            }
        }
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.container) is SettingsFragment)
    }

    @Test
    fun inReviewHidesTheHighlightsTab() {
        backend.config.put("in_review", true)
        assertEquals(View.GONE, launch().findViewById<View>(R.id.c_highlights).visibility)
    }
}
