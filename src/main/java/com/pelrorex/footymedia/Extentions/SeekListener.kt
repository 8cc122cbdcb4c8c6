/*
 * Receives a signed seek offset after the overlay fades, and confirmed single taps.
 */
package com.pelrorex.footymedia.Extentions

interface SeekListener {
    fun onSeek(seekDuration: Int)
    fun onSingleTap()
}
