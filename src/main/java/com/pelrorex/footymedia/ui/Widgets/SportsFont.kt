/*
 * Draws all its text in the typeface from the esp_ital.ttf asset, applied in every constructor
 * after super.
 */
package com.pelrorex.footymedia.ui.Widgets

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

class SportsFont : AppCompatTextView {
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
     * Overrides any font from XML or styles because it runs after the superclass constructor; each
     * view reloads the file, and createFromAsset throws if it is missing.
     */
    fun applyTypeface() {
        typeface = Typeface.createFromAsset(context.assets, "esp_ital.ttf")
    }
}
