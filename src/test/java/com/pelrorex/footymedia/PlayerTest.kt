/*
 * Runs PlayerActivity against the stub backend's stream and checks the requests recorded in
 * backend.log, along with the helpers the activity uses. play() builds the activity from an intent
 * carrying the URI, a title and, when given, the header string. The touch helpers send synthetic
 * MotionEvents and advance the main looper, so timed gesture logic runs on Robolectric's clock:
 * double-tap windows, label resets and retries. The tests cover access with and without headers,
 * header parsing, media source choice by URI, double-tap seeking, single-tap control toggling,
 * brightness swipes and the aspect control.
 */
package com.pelrorex.footymedia

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.pelrorex.footymedia.Extentions.makeDataSourceFactoryFromHeaders
import com.pelrorex.footymedia.Player.ExoPlayerMediaSourceBuilder
import com.pelrorex.footymedia.Player.PlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class PlayerTest : AppTest() {
    private val stream = "http://backend.footymedia.example/streams/g1.m3u8"
    /**
     * Two headers in "Name: value" form, separated by a semicolon.
     */
    private val headers = "Referer: http://backend.footymedia.example/;X-Stream-Key: g1-key"

    private fun play(uri: String, headers: String?): PlayerActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), PlayerActivity::class.java)
            .setData(Uri.parse(uri)).putExtra("ep_name", "Northbridge vs Eastport")
        if (headers != null) intent.putExtra("stream_extras", headers)
        return Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get()
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun touch(view: View, action: Int, x: Float, y: Float, down: Long, at: Long = down) =
        view.dispatchTouchEvent(MotionEvent.obtain(down, at, action, x, y, 0))

    private fun doubleTap(view: View, x: Float) {
        // Two down/up pairs, each pressed for 20 ms, with 60 ms of looper time after each pair.
        for (i in 0..1) {
            val t = SystemClock.uptimeMillis()
            touch(view, MotionEvent.ACTION_DOWN, x, 100f, t)
            touch(view, MotionEvent.ACTION_UP, x, 100f, t, t + 20)
            idle(60)
        }
    }

    @Test
    fun theStreamPlaysWithItsHeadersAndTitle() {
        val player = play(stream, headers)
        // A fetched segment shows the headers were accepted. The first stream request in the log
        // must be the playlist answered with 200.
        waitUntil { backend.log.contains("GET /streams/g1/segment.ts 200") }
        assertEquals("GET /streams/g1.m3u8 200", backend.log.first { it.contains("/streams/") })
        assertEquals("Northbridge vs Eastport", player.findViewById<TextView>(R.id.player_title).text)
    }

    @Test
    fun withoutItsHeadersTheStreamIsRefusedAndRetriedEveryTwoSeconds() {
        play(stream, null)
        // Without headers the stub answers 403. The second 403 must arrive 1.8 to 2.9 s after the
        // first, as measured on the looper-driven uptime clock.
        waitUntil { backend.log.contains("GET /streams/g1.m3u8 403") }
        val refused = SystemClock.uptimeMillis()
        waitUntil { backend.log.count { it == "GET /streams/g1.m3u8 403" } == 2 }
        assertTrue(SystemClock.uptimeMillis() - refused in 1_800..2_900)
    }

    @Test
    fun headersArePairsSplitOnSemicolonsAndMalformedOnesSkipped() {
        val factory = DefaultHttpDataSourceFactory("test")
        val player = play(stream, headers)
        // "broken" has no colon and "C: x: y" has two, so both are dropped. The CR/LF before B and
        // the spaces are trimmed, leaving A=1 and B=2 in the passed factory's request properties.
        player.makeDataSourceFactoryFromHeaders("A: 1;\r\nB: 2;broken;C: x: y", factory)
        assertEquals(mapOf("A" to "1", "B" to "2"), factory.defaultRequestProperties.snapshot)
    }

    @Test
    fun theMediaSourceFollowsTheStreamType() {
        val view = play(stream, headers).findViewById<PlayerView>(R.id.player_view)
        // The source type is chosen by path: .m3u8 gives HLS, .mpd gives DASH, .ism/Manifest gives
        // SmoothStreaming, and .mp4 gives a progressive source.
        val types = mapOf(
            "a.m3u8" to HlsMediaSource::class.java, "a.mpd" to DashMediaSource::class.java,
            "a.ism/Manifest" to SsMediaSource::class.java, "a.mp4" to ProgressiveMediaSource::class.java
        )
        for ((path, type) in types) {
            val builder = ExoPlayerMediaSourceBuilder(view, DefaultHttpDataSourceFactory("test"))
            builder.setUri(Uri.parse("http://backend.footymedia.example/$path"))
            assertTrue(path, type.isInstance(builder.onlineMediaSource))
        }
    }

    @Test
    fun doubleTapsSeekAndAddUpSingleTapsToggleTheControls() {
        val player = play(stream, headers)
        val view = player.findViewById<PlayerView>(R.id.player_view)
        val seeks = mutableListOf<Long>()
        view.player!!.addListener(object : Player.Listener {
            override fun onPositionDiscontinuity(old: Player.PositionInfo, new: Player.PositionInfo, reason: Int) {
                if (reason == Player.DISCONTINUITY_REASON_SEEK) seeks += new.positionMs - old.positionMs
            }
        })
        val width = player.resources.displayMetrics.widthPixels
        val label = player.findViewById<TextView>(R.id.forward_seek_text)
        // Waits for playback to start, so seeks are measured from a real position.
        waitUntil { view.player!!.currentPosition > 0 }
        // Paused, the position can't move between the seek and the player's report of it.
        view.player!!.pause()
        // An x at 80% of the width is on the right side and shows the forward controls.
        doubleTap(view, width * 0.8f)
        assertEquals(View.VISIBLE, player.findViewById<View>(R.id.forward_seek_controls).visibility)
        idle(400)
        // A second double tap while the label is still shown adds another 15 s. The label reads
        // +30, and only one 30 s seek is recorded.
        doubleTap(view, width * 0.8f)
        assertEquals("+30", label.text)
        // After 2 s the controls hide, the label resets to +15, and the accumulated seek has been
        // applied.
        idle(2000)
        assertEquals(View.INVISIBLE, player.findViewById<View>(R.id.forward_seek_controls).visibility)
        assertEquals("+15", label.text)
        // An x at 20% of the width is on the left side and seeks back 15 s.
        doubleTap(view, width * 0.2f)
        assertEquals(View.VISIBLE, player.findViewById<View>(R.id.back_seek_controls).visibility)
        idle(2000)
        assertEquals(listOf(30_000L, -15_000L), seeks)
        view.player!!.play()
        idle(100)
        // A single tap at the far left flips the controller's visibility from whatever it
        // currently is.
        val shown = view.isControllerVisible
        val t = SystemClock.uptimeMillis()
        touch(view, MotionEvent.ACTION_DOWN, 10f, 100f, t)
        touch(view, MotionEvent.ACTION_UP, 10f, 100f, t, t + 20)
        idle(400)
        assertEquals(!shown, view.isControllerVisible)
    }

    @Test
    fun aVerticalSwipeOnTheLeftChangesTheBrightness() {
        val player = play(stream, headers)
        val metrics = player.resources.displayMetrics
        for (x in listOf(metrics.widthPixels * 0.9f, metrics.widthPixels * 0.1f)) {
            val t = SystemClock.uptimeMillis()
            // The same 200 px upward swipe is sent on the right and then on the left, through the
            // activity's dispatchTouchEvent. Only the left swipe should change brightness, from
            // the 0.5 default by 200/height/10; for example, a height of 800 gives 0.525.
            player.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 400f, 0))
            player.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, 200f, 0))
            player.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, 200f, 0))
        }
        assertEquals(0.5f + 200f / metrics.heightPixels / 10, player.window.attributes.screenBrightness, 0.001f)
    }

    @Test
    fun theAspectControlStepsThroughTheRatios() {
        val player = play(stream, headers)
        val view = player.findViewById<PlayerView>(R.id.player_view)
        val control = player.findViewById<TextView>(R.id.aspect_ratio)
        val modes = listOf(
            "AR_FILL" to AspectRatioFrameLayout.RESIZE_MODE_ZOOM, "AR_ORIGINAL" to AspectRatioFrameLayout.RESIZE_MODE_FIT,
            "AR_STRETCHED" to AspectRatioFrameLayout.RESIZE_MODE_FILL, "AR_16_9" to AspectRatioFrameLayout.RESIZE_MODE_FIT
        )
        // Each click steps to the next value after AR_FIT. AR_16_9 sets a fixed ratio but keeps
        // the fit resize mode.
        for ((name, mode) in modes) {
            control.performClick()
            assertEquals(name, control.text)
            assertEquals(mode, view.resizeMode)
        }
    }
}
