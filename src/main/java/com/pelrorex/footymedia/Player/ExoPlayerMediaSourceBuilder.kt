/*
 * Builds ExoPlayer media sources for a URI given beforehand, so setUri must be called before
 * onlineMediaSource is read, or the uri!! there throws. createLeafMediaSource infers the content
 * type and picks a DASH, SmoothStreaming, HLS or progressive factory. Every factory shares one
 * kind of data source factory, built from the player view's context, a bandwidth meter made at
 * construction and the HTTP factory passed in. Every factory also gets a new CustomPolicy for load
 * errors.
 */
package com.pelrorex.footymedia.Player

import android.content.Context
import android.net.Uri

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.extractor.mp4.Mp4Extractor
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.util.Util

class ExoPlayerMediaSourceBuilder(private val playerView: PlayerView, private val httpDataSourceFactory: DefaultHttpDataSourceFactory) {
    private var uri: Uri? = null
    private var streamType = 0
    private val context: Context
    private val bandwidthMeter: DefaultBandwidthMeter
    var adsLoader: ImaAdsLoader? = null

    fun setUri(uri: Uri) {
        this.uri = uri
        // lastPathSegment!! throws if the URI has no path segment, such as a bare host; the type
        // is inferred from that segment's file extension.
        streamType = Util.inferContentType(uri.lastPathSegment!!)
    }

    val onlineMediaSource: MediaSource
        get() {
            DefaultExtractorsFactory().apply {
                setMp4ExtractorFlags(Mp4Extractor.FLAG_WORKAROUND_IGNORE_EDIT_LISTS)
            }
            // No extension override is passed, so the type comes from the URI alone.
            return createLeafMediaSource(uri!!, null)
        }

    private fun createLeafMediaSource(uri: Uri, extension: String?): MediaSource {
        // For example, a path ending in .m3u8 gives C.TYPE_HLS and one ending in .mpd gives
        // C.TYPE_DASH. An unknown extension such as .mp4 falls to C.TYPE_OTHER and plays
        // progressively.
        return when (val type = Util.inferContentType(uri, extension)) {
            C.TYPE_DASH -> {
                DashMediaSource.Factory(getDataSourceFactory())
                        .setLoadErrorHandlingPolicy(CustomPolicy())
                        .createMediaSource(uri)
            }
            C.TYPE_SS -> {
                SsMediaSource.Factory(getDataSourceFactory())
                        .setLoadErrorHandlingPolicy(CustomPolicy())
                        .createMediaSource(uri)
            }
            C.TYPE_HLS -> {
                HlsMediaSource.Factory(getDataSourceFactory())
                        .setLoadErrorHandlingPolicy(CustomPolicy())
                        .createMediaSource(uri)
            }
            C.TYPE_OTHER -> {
                ProgressiveMediaSource.Factory(getDataSourceFactory())
                        .setLoadErrorHandlingPolicy(CustomPolicy())
                        .createMediaSource(uri)
            }
            else -> {
                // Any type outside the four handled above ends here as an exception instead of a
                // media source.
                throw IllegalStateException("Unsupported type: $type")
            }
        }
    }

    /**
     * A new factory is made on every call, but each one reuses the same bandwidth meter and HTTP
     * factory.
     */
    private fun getDataSourceFactory(): DataSource.Factory {
        return DefaultDataSourceFactory(context, bandwidthMeter, httpDataSourceFactory)
    }

    /**
     * context must be assigned before bandwidthMeter, because the builder reads it.
     */
    init {
        context = playerView.context
        bandwidthMeter = DefaultBandwidthMeter.Builder(context).build()
    }
}
