package com.pelrorex.footymedia

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.pelrorex.footymedia.ui.Activities.MainActivity
import com.pelrorex.footymedia.ui.Activities.SplashActivity
import com.revenuecat.purchases.Purchases
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** Each test talks to its own backend from stubs/, which the JVM's proxy setting points at. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var backend: BackendServer

    @Before
    fun startBackend() {
        // Port 0 lets the system pick a free port, which is then read back for the proxy.
        backend = BackendServer.start(0, File("stubs/data"))
        // Plain http from the app goes to this proxy, so the real backend host reaches the local
        // stubs.
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", backend.port().toString())
        // A test store with no offering and no error. Purchases then find no offerings unless a
        // test sets one.
        Purchases.configure(RuntimeEnvironment.getApplication(), "test").setTestStore(null, null)
    }

    /** Lets what is still under way (image loads, requests) land in this test, not the next. */
    @After
    fun stopBackend() {
        // About 300 ms of looper time and 150 ms of real time.
        settle(30)
        backend.stop()
    }

    /** Runs the main looper in small steps, giving background work the time to post its results. */
    fun settle(steps: Int) = repeat(steps) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        // The real sleep lets background threads finish and post before the next idle.
        Thread.sleep(5)
    }

    /** Runs the main looper, its clock moving in small steps, until the condition holds. */
    fun waitUntil(condition: () -> Boolean) {
        // The limit is real time, not looper time. On failure the message carries every request
        // the backend saw.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out; backend saw ${backend.log}" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(2)
        }
    }

    fun startSplash(): SplashActivity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    /** Starts the app at its launcher and opens the MainActivity that the splash starts, once Home has its games. */
    fun launch(): MainActivity {
        val splash = startSplash()
        var next: Intent? = null
        // The lambda stores the intent so it can be used after the loop.
        waitUntil { next = shadowOf(splash).nextStartedActivity; next != null }
        // Robolectric doesn't start the next activity itself, so the splash's intent is replayed
        // into a new MainActivity.
        return Robolectric.buildActivity(MainActivity::class.java, next).setup().get().homeLoaded()
    }

    fun <T : Activity> T.homeLoaded(): T = apply {
        // Uses "?." because the list may not be inflated yet.
        waitUntil { findViewById<RecyclerView>(R.id.upcomingRecyclerView)?.adapter != null }
    }
}
