/*
 * Draws all its text in the bold italic Poppins face from the assets, whichever constructor builds
 * it.
 */
package com.pelrorex.footymedia.ui.Widgets

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

class PoppinsBoldItalic : AppCompatTextView {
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
     * Called last in every constructor, so it overrides XML and style fonts; a new Typeface is
     * created per view, and a missing asset makes createFromAsset throw.
     */
    fun applyTypeface() {
        typeface = Typeface.createFromAsset(context.assets, "Poppins-BoldItalic.otf")
    }
}
