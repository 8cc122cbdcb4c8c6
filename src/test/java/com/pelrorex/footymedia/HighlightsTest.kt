/*
 * Exercises the highlights tab, opened by clicking the bottom navigation's second child, against
 * the stub backend. highlights() runs the looper until the list has rows, then returns it. The
 * tests cover which highlights a country gets, and whether the watch button starts PlayerActivity
 * or an outside ACTION_VIEW intent. They also cover reloading after the fragment is detached and
 * reattached, and the toast shown after the backend stops.
 */
package com.pelrorex.footymedia

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelrorex.footymedia.Player.PlayerActivity
import com.pelrorex.footymedia.ui.Activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class HighlightsTest : AppTest() {
    private fun MainActivity.highlights(): RecyclerView {
        findViewById<ViewGroup>(R.id.bottomNavigation).getChildAt(1).performClick()
        // The ?: 0 covers the moment before the recycler view is in the layout.
        waitUntil { findViewById<RecyclerView>(R.id.recycler_view)?.childCount ?: 0 > 0 }
        return findViewById(R.id.recycler_view)
    }

    @Test
    fun highlightsOfTheCountryArePlayedInAppOrOutside() {
        val main = launch()
        val list = main.highlights()
        assertEquals(listOf("Northbridge", "Lakeside"), (0 until list.childCount).map {
            list.getChildAt(it).findViewById<TextView>(R.id.team_one_name).text
        })
        // The first highlight opens the in-app player with its stream URI and a "Highlights:"
        // title in ep_name.
        list.getChildAt(0).findViewById<View>(R.id.watch_btn).performClick()
        val player = shadowOf(main).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, player.component!!.className)
        assertEquals("http://backend.footymedia.example/streams/h1.m3u8", player.dataString)
        assertEquals("Highlights: Northbridge vs Westfield", player.getStringExtra("ep_name"))
        // The second highlight opens outside the app through a plain ACTION_VIEW intent.
        list.getChildAt(1).findViewById<View>(R.id.watch_btn).performClick()
        val outside = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, outside.action)
        assertEquals("http://backend.footymedia.example/videos/h3.mp4", outside.dataString)
        // A view made again asks again and lists each highlight once.
        val fragment = main.supportFragmentManager.findFragmentById(R.id.container)!!
        // Detaching and reattaching recreates the fragment's view. commitNow runs each transaction
        // at once, so the wait below sees the new view.
        main.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        main.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        waitUntil { main.findViewById<RecyclerView>(R.id.recycler_view).adapter != null }
        assertEquals(2, main.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount)
    }

    @Test
    fun anotherCountryGetsItsOwnHighlights() {
        // Changing the backend's country setting before launch yields a different set of
        // highlights.
        backend.settings.put("countryCode", "US")
        val list = launch().highlights()
        waitUntil { list.childCount == 2 }
        assertEquals("Old Town", list.getChildAt(0).findViewById<TextView>(R.id.team_one_name).text)
    }

    @Test
    fun aNetworkErrorShowsAToast() {
        val main = launch()
        // With the backend stopped, the tab's request fails and the toast must appear.
        backend.stop()
        main.findViewById<ViewGroup>(R.id.bottomNavigation).getChildAt(1).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Network error" }
    }
}
