/*
 * A text view that uses the GoogleSans-Regular.ttf asset font, which all three constructors apply
 * after super, whether it is created in code or inflated from XML.
 */
package com.pelrorex.footymedia.ui.Widgets

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

class GoogleSansRegular : AppCompatTextView {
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
     * The font file is loaded from assets each time this runs, once per view instance, and
     * createFromAsset throws if the file is absent.
     */
    fun applyTypeface() {
        typeface = Typeface.createFromAsset(context.assets, "GoogleSans-Regular.ttf")
    }

}
