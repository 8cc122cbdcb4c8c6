/*
 * A text view whose three constructors each apply the googlesans_bold.ttf asset font after super,
 * so it looks the same when built in code or from XML.
 */
package com.pelrorex.footymedia.ui.Widgets

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

class PaulGroteskSoft : AppCompatTextView {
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
     * The asset is read anew for every instance, and a missing googlesans_bold.ttf makes
     * createFromAsset throw during construction.
     */
    fun applyTypeface() {
        typeface = Typeface.createFromAsset(context.assets, "googlesans_bold.ttf")
    }

}
