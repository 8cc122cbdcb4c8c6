// Stand-in for ExoPlayer's IMA extension, which no registry here serves: ExoPlayerMediaSourceBuilder
// only declares a field of this type.
package com.google.android.exoplayer2.ext.ima;

/**
 * Empty here; ExoPlayer's loader requests and plays IMA ads.
 */
public class ImaAdsLoader {
}
