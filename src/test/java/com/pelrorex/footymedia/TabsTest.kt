/*
 * Tests of the bottom navigation in MainActivity. The tab extension returns the bottomNavigation
 * child at a position. The screens list ties positions 1, 2, 3 and 0 to Highlights, Standings,
 * Settings and Home with their titles and a view each one shows once loaded. One test walks all
 * four tabs in turn. Another issues requests and leaves screens before the answers or errors
 * arrive, on a live backend and then on a stopped one, and expects to end calmly on Settings. The
 * last hides the Highlights tab through the in_review config flag.
 */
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
        // Each triple holds the expected title, the fragment class in container, and a view that
        // must be shown once the screen has loaded.
        val screens = listOf(
            Triple("Highlights.", HighlightsFragment::class.java, R.id.recycler_view),
            Triple("Standings.", StandingsFragment::class.java, R.id.standingsRecyclerView),
            Triple("Settings.", SettingsFragment::class.java, R.id.theme_act),
            Triple("Sports.", HomeFragment::class.java, R.id.mainContent)
        )
        for ((i, screen) in screens.withIndex()) {
            // (i + 1) % 4 gives 1, 2, 3, 0 for i = 0..3. The walk therefore starts on Highlights
            // and ends back on Home, which matches the "Sports." entry.
            main.tab((i + 1) % 4).performClick()
            waitUntil { screen.second.isInstance(main.supportFragmentManager.findFragmentById(R.id.container)) }
            assertEquals(screen.first, main.findViewById<TextView>(R.id.title_two).text)
            assertTrue(main.tab((i + 1) % 4).isActivated)
            // A missing loading view counts as finished (!= true), and a missing content view
            // counts as not shown (== true).
            waitUntil { main.findViewById<View>(screen.third)?.isShown == true && main.findViewById<View>(R.id.loading)?.isShown != true }
        }
    }

    /** Opens the tab at once, not on the looper's next turn, so the screen it replaces is gone before its answer. */
    private fun MainActivity.openAtOnce(position: Int) {
        tab(position).performClick()
        supportFragmentManager.executePendingTransactions()
    }

    @Test
    fun aScreenLeftBeforeItsAnswerOrErrorComesIsLeftAlone() {
        val main = launch()
        // The first pass runs with the backend answering. The second stops the backend first, so
        // the same requests fail instead.
        for (answered in listOf(true, false)) {
            main.tab(2).performClick()
            waitUntil { (main.supportFragmentManager.findFragmentById(R.id.container) as? StandingsFragment)?.leaguesMap?.isNotEmpty() == true }
            if (!answered) backend.stop()
            val asked = backend.log.size
            val standings = main.supportFragmentManager.findFragmentById(R.id.container) as StandingsFragment
            standings.fetchStandings(standings.leaguesMap["Champions Cup"]!!)
            main.openAtOnce(3)
            // Opens Home, Highlights and Standings in turn, each followed at once by Settings, so
            // every screen is left before its answer can come.
            for (position in 0..2) {
                main.openAtOnce(position)
                main.openAtOnce(3)
            }
            // Only on the answered pass, since a stopped backend logs nothing. It waits for four
            // /api/ requests logged after asked, so the answers for the screens already left have
            // been sent.
            if (answered) waitUntil { backend.log.drop(asked).count { it.contains(" /api/") } == 4 }
            settle(50)
        }
        // The late answers and errors must not have moved the app off Settings.
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.container) is SettingsFragment)
    }

    @Test
    fun inReviewHidesTheHighlightsTab() {
        // Set before launch, because the check reads the tab on the first activity.
        backend.config.put("in_review", true)
        assertEquals(View.GONE, launch().findViewById<View>(R.id.c_highlights).visibility)
    }
}
