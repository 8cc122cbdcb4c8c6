/*
 * A text view that always renders with the googlesans_bold.ttf asset font, which all three
 * constructors apply right after super, whether the view is built in code or from XML.
 */
package com.pelrorex.footymedia.ui.Widgets

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

class GoogleSansBold : AppCompatTextView {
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
     * The font is read from assets on every call, so each new instance loads it afresh, and a
     * missing file makes createFromAsset throw.
     */
    fun applyTypeface() {
        typeface = Typeface.createFromAsset(context.assets, "googlesans_bold.ttf")
    }

}
