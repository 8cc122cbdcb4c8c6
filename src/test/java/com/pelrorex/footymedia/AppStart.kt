package com.pelrorex.footymedia

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Test

/**
 * The app's start, not a test (the default test run leaves it out): the backend from stubs/ and the
 * app from its launcher, with Robolectric as its host; prints what the Home screen shows.
 */
class AppStart : AppTest() {
    /**
     * Collects text depth-first, in child order, and skips TextViews that are not shown.
     */
    private fun texts(view: ViewGroup): List<String> = (0 until view.childCount).flatMap {
        when (val child = view.getChildAt(it)) {
            is TextView -> if (child.isShown) listOf(child.text.toString()) else emptyList()
            is ViewGroup -> texts(child)
            else -> emptyList()
        }
    }

    @Test
    fun start() {
        val main = launch()
        println("\n" + main.findViewById<TextView>(R.id.title_two).text)
        for ((section, id) in listOf("Live now" to R.id.liveNowRecyclerView, "Upcoming" to R.id.upcomingRecyclerView)) {
            val list = main.findViewById<RecyclerView>(id)
            // Waits until every adapter item is bound to a child view, so each row gets printed.
            // This works only while all the rows fit in the list.
            waitUntil { list.childCount == list.adapter!!.itemCount }
            println("$section:")
            for (i in 0 until list.childCount) println("  " + texts(list.getChildAt(i) as ViewGroup).joinToString(" | "))
        }
    }
}
