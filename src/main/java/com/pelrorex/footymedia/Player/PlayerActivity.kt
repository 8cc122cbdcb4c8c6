/*
 * Plays one stream from the starting intent's data URI. An HTTP data source factory, given request
 * headers from the "stream_extras" extra when one is present, feeds ExoPlayerMediaSourceBuilder,
 * and the player prepares that builder's media source and starts at once. Touches reach two paths:
 * playerDoubleTapListener attached to the player view, and a GestureDetector wrapping
 * ScrollGestureDetector that is fed from dispatchTouchEvent. These drive the onSeek, onSingleTap
 * and onVerticalScroll callbacks. The player is built in onCreate and released in onDestroy, so
 * every callback relies on onCreate having run.
 */
package com.pelrorex.footymedia.Player

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.pelrorex.footymedia.Extentions.SeekListener
import com.pelrorex.footymedia.Extentions.makeDataSourceFactoryFromHeaders
import com.pelrorex.footymedia.Extentions.playerDoubleTapListener
import com.pelrorex.footymedia.R

/**
 * Plays the intent's stream with the "stream_extras" headers and shows "ep_name" as the title.
 */
class PlayerActivity : AppCompatActivity(), SeekListener, ScrollGestureDetector.VideoGestureListener {

    private lateinit var player: SimpleExoPlayer
    private lateinit var playerView: PlayerView
    private lateinit var gestureDetector: GestureDetector
    /**
     * Starts at AR_FIT; the aspect control's click handler advances it by ordinal.
     */
    private var aspectRatio = AspectRatio.AR_FIT

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)
        playerView = findViewById(R.id.player_view)
        findViewById<TextView>(R.id.player_title).text = intent.getStringExtra("ep_name")

        var dataSourceFactory = DefaultHttpDataSourceFactory(Util.getUserAgent(this, getString(R.string.app_name)))
        val headers = intent.getStringExtra("stream_extras")
        // With headers, a replacement factory is built from the base one; without them the base
        // factory is used unchanged.
        if (headers != null) dataSourceFactory = makeDataSourceFactoryFromHeaders(headers, dataSourceFactory)
        val mediaSourceBuilder = ExoPlayerMediaSourceBuilder(playerView, dataSourceFactory)
        // The intent must carry a data URI; without one, the !! throws here.
        mediaSourceBuilder.setUri(intent.data!!)

        player = SimpleExoPlayer.Builder(this).build()
        playerView.player = player
        player.setMediaSource(mediaSourceBuilder.onlineMediaSource)
        player.prepare()
        player.playWhenReady = true

        playerDoubleTapListener(
            Handler(Looper.getMainLooper()), playerView,
            findViewById(R.id.forward_seek_controls), findViewById(R.id.forward_seek_text),
            findViewById(R.id.back_seek_controls), findViewById(R.id.back_seek_text), this
        )
        gestureDetector = GestureDetector(this, ScrollGestureDetector(this))

        findViewById<TextView>(R.id.aspect_ratio).setOnClickListener {
            // The modulo wraps around: with n values, the last ordinal n-1 goes to (n-1+1) % n =
            // 0, the first value.
            aspectRatio = AspectRatio.values()[(aspectRatio.ordinal + 1) % AspectRatio.values().size]
            applyAspectRatio(aspectRatio)
        }
    }

    private fun applyAspectRatio(ratio: AspectRatio) {
        val format = player.videoFormat
        // The video's display ratio, corrected for non-square pixels. For example, width 1280 with
        // pixel ratio 1 and height 720 gives 1.777. The value is 0 when the format is unknown or
        // its height is 0, which avoids dividing by zero.
        val videoRatio = if (format == null || format.height == 0) 0f else format.width * format.pixelWidthHeightRatio / format.height
        playerView.findViewById<AspectRatioFrameLayout>(R.id.exo_content_frame).setAspectRatio(
            when (ratio) {
                AspectRatio.AR_16_9 -> 16f / 9f
                AspectRatio.AR_18_9 -> 18f / 9f
                AspectRatio.AR_4_3 -> 4f / 3f
                else -> videoRatio
            }
        )
        // Only AR_FILL and AR_STRETCHED change the resize mode; every other value, including the
        // fixed ratios, uses fit.
        playerView.resizeMode = when (ratio) {
            AspectRatio.AR_FILL -> AspectRatioFrameLayout.RESIZE_MODE_ZOOM
            AspectRatio.AR_STRETCHED -> AspectRatioFrameLayout.RESIZE_MODE_FILL
            else -> AspectRatioFrameLayout.RESIZE_MODE_FIT
        }
        findViewById<TextView>(R.id.aspect_ratio).text = ratio.name
    }

    // The player view's own touch listener consumes its touches, so the swipes are read here.
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // The detector sees each event first, then normal dispatch continues, so the views still
        // receive it; the detector's return value is ignored.
        gestureDetector.onTouchEvent(ev)
        return super.dispatchTouchEvent(ev)
    }

    override fun onSeek(seekDuration: Int) {
        // seekDuration is in seconds. For example, -15 at position 10000 ms gives -5000, which is
        // clamped to 0, so backward seeks stop at the start.
        player.seekTo((player.currentPosition + seekDuration * 1000L).coerceAtLeast(0))
    }

    override fun onSingleTap() {
        if (playerView.isControllerVisible) playerView.hideController() else playerView.showController()
    }

    override fun onVerticalScroll(percent: Float) {
        val params = window.attributes
        // A negative screenBrightness means the window follows the system setting, so 0.5 is used
        // as the starting point. For example, 0.5 + 0.1 gives 0.6, and the result is held between
        // 0.01 and 1.
        val brightness = if (params.screenBrightness < 0) 0.5f else params.screenBrightness
        params.screenBrightness = (brightness + percent).coerceIn(0.01f, 1f)
        window.attributes = params
    }

    override fun onDestroy() {
        super.onDestroy()
        player.release()
    }
}
