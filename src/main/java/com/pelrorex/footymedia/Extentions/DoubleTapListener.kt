/*
 * Callback for onDoubleTapListener; receives the view that was double-tapped.
 */
package com.pelrorex.footymedia.Extentions

import android.view.View

interface DoubleTapListener {
    fun onDoubleTap(view :View)
}
