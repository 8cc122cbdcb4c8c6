/*
 * Tests of the Standings tab against the backend's league tables. standings() launches the app,
 * opens the third tab, waits for rows and returns the fragment. It also stores the activity in
 * main, which rows() and choose() read, so it must run first in every test. rows() flattens each
 * laid-out row to "rank team points goalDiff" so a whole table compares as one list. choose()
 * picks a league by firing the popup menu's listener directly, so no menu is shown. The tests
 * cover the default table, group buttons, row expansion and an unknown league id.
 */
package com.pelrorex.footymedia

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelrorex.footymedia.ui.Activities.MainActivity
import com.pelrorex.footymedia.ui.Standings.StandingsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class StandingsTest : AppTest() {
    /**
     * Set only by standings(). rows() and choose() throw UninitializedPropertyAccessException if
     * they are called earlier.
     */
    private lateinit var main: MainActivity

    private fun standings(): StandingsFragment {
        main = launch()
        main.findViewById<ViewGroup>(R.id.bottomNavigation).getChildAt(2).performClick()
        // The elvis binds tighter than the comparison, so this reads (childCount ?: 0) > 0, and a
        // list that is not inflated yet counts as zero rows.
        waitUntil { main.findViewById<RecyclerView>(R.id.standingsRecyclerView)?.childCount ?: 0 > 0 }
        return main.supportFragmentManager.findFragmentById(R.id.container) as StandingsFragment
    }

    private fun rows(): List<String> {
        val list = main.findViewById<RecyclerView>(R.id.standingsRecyclerView)
        // childCount covers only the row views currently attached, not the adapter's whole data
        // set.
        return (0 until list.childCount).map {
            val row = list.getChildAt(it)
            row.findViewById<TextView>(R.id.sr).text.toString() + " " + row.findViewById<TextView>(R.id.team_name).text + " " +
                row.findViewById<TextView>(R.id.pts).text + " " + row.findViewById<TextView>(R.id.gd).text
        }
    }

    private fun choose(fragment: StandingsFragment, league: String) {
        val menu = fragment.mPopupMenu!!.menu
        // first throws NoSuchElementException if no menu item carries that exact title.
        val item = (0 until menu.size()).map { menu.getItem(it) }.first { it.title == league }
        shadowOf(fragment.mPopupMenu).onMenuItemClickListener.onMenuItemClick(item)
        // The initial load is logged as "GET /api/standings ..." with no trailing slash. So the
        // first entry starting with "/api/standings/" is the request this choice made, and the
        // wait also requires the list to be visible again.
        waitUntil { backend.log.any { it.startsWith("GET /api/standings/") } && main.findViewById<View>(R.id.standingsRecyclerView).isShown }
    }

    @Test
    fun theFirstLeaguesTableIsShownInRankOrder() {
        standings()
        assertEquals("Premier League", main.findViewById<TextView>(R.id.league_name).text)
        // Southbay and Westfield both have 17 points, and their order, +4 above +3, shows that
        // ties are ranked by goal difference.
        assertEquals(listOf("1 Northbridge 22 11", "2 Southbay 17 4", "3 Westfield 17 3", "4 Eastport 6 -11"), rows())
        // An ungrouped league adds no group buttons.
        assertEquals(0, main.findViewById<LinearLayout>(R.id.groups_buttons_container).childCount)
    }

    @Test
    fun aGroupedLeagueShowsSortedGroupButtonsThatFilter() {
        val fragment = standings()
        choose(fragment, "Champions Cup")
        val buttons = main.findViewById<LinearLayout>(R.id.groups_buttons_container)
        assertEquals(listOf("Group A", "Group B"), (0 until buttons.childCount).map { (buttons.getChildAt(it) as TextView).text })
        // White text marks the selected group, black the others, and the first group starts
        // selected.
        assertEquals(Color.WHITE, (buttons.getChildAt(0) as TextView).currentTextColor)
        assertEquals(Color.BLACK, (buttons.getChildAt(1) as TextView).currentTextColor)
        assertEquals(listOf("1 Northbridge 9 7", "2 Lakeside 4 0"), rows())
        buttons.getChildAt(1).performClick()
        // The filtered rows arrive after the click, so the test waits for Old Town to head the
        // list before comparing.
        waitUntil { rows().firstOrNull()?.contains("Old Town") == true }
        assertEquals(listOf("1 Old Town 6 2", "2 Harbour 1 -4"), rows())
        assertEquals(Color.WHITE, (buttons.getChildAt(1) as TextView).currentTextColor)
        assertEquals(Color.BLACK, (buttons.getChildAt(0) as TextView).currentTextColor)
    }

    @Test
    fun aRowExpandsAndCollapsesWithItsArrowTinted() {
        standings()
        val row = main.findViewById<RecyclerView>(R.id.standingsRecyclerView).getChildAt(0)
        val arrow = row.findViewById<ImageView>(R.id.viewStandings)
        // Each pair is the expected state after one more click: the first click expands the row
        // with a colorPrimary tint, and the second collapses it with collapsedColor. The order of
        // the list must match the toggling.
        for ((shown, colour) in listOf(View.VISIBLE to R.color.colorPrimary, View.GONE to R.color.collapsedColor)) {
            arrow.performClick()
            // Advances the main looper by 500 ms, so the work the click posted within that time
            // runs before the checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            assertEquals(shown, row.findViewById<View>(R.id.collapsedView).visibility)
            assertEquals(PorterDuffColorFilter(main.getColor(colour), PorterDuff.Mode.MULTIPLY), arrow.colorFilter)
        }
        // After collapsing, the hidden detail still holds the row's wins.
        assertEquals("7", row.findViewById<TextView>(R.id.w).text)
    }

    @Test
    fun anUnknownLeagueShowsTheNetworkError() {
        // 999 matches no league, so the request is expected to be logged with a 404 and shown as a
        // network error toast.
        standings().fetchStandings(999)
        waitUntil { ShadowToast.getTextOfLatestToast()?.startsWith("Network error") == true }
        assertTrue(backend.log.contains("GET /api/standings/999 404"))
    }
}
