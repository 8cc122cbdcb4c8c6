package com.pelrorex.footymedia.ui.Widgets

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

/**
 * Image view for the Home controls; the icon is handed in from code.
 */
class IconView : AppCompatImageView {
    /**
     * These three constructors are the usual view set, so the view can be inflated from a layout
     * with or without a style.
     */
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )


    /**
     * Passing null clears the image.
     */
    fun setIcon(icon: Drawable?) {
        setImageDrawable(icon)
    }

}
