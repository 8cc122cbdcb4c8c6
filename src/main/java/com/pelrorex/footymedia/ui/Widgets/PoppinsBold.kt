/*
 * Draws all its text in the bold Poppins face from the app's assets, however the view is
 * constructed.
 */
package com.pelrorex.footymedia.ui.Widgets

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

class PoppinsBold : AppCompatTextView {
    constructor(context: Context) : super(context) {
        applyTypeface()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        applyTypeface()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        applyTypeface()
    }


    /**
     * Runs after super, so it replaces any typeface from XML or styles; each call loads the file
     * again, and createFromAsset throws if it is missing.
     */
    fun applyTypeface() {
        typeface = Typeface.createFromAsset(context.assets, "Poppins-Bold.otf")
    }
}
