/*
 * Small shared helpers for UI animation and sizing: a 0-to-1 progress animator, per-channel ARGB
 * color blending, dp-to-pixel conversion from the system display metrics, screen width from the
 * default display, and uniform view scaling. Each is stateless, so they can be called in any
 * order.
 */
package com.pelrorex.footymedia

import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Point
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import androidx.annotation.ColorInt

fun getValueAnimator(
    forward: Boolean = true,
    duration: Long,
    interpolator: TimeInterpolator,
    updateListener: (progress: Float) -> Unit
): ValueAnimator {
    // Reverse runs 1 to 0 so a caller can drive the same progress callback in both directions; the
    // animator is returned unstarted.
    val animator =
        if (forward) ValueAnimator.ofFloat(0f, 1f) else ValueAnimator.ofFloat(1f, 0f)
    animator.addUpdateListener {
        val value = it.animatedValue as Float
        updateListener.invoke(value)
    }
    animator.duration = duration
    animator.interpolator = interpolator
    return animator
}

fun blendColors(
    @ColorInt color1: Int,
    @ColorInt color2: Int,
    ratio: Float
): Int {
    // Linear blend on each channel, alpha included: ratio 0 gives color1 and 1 gives color2; red
    // 200 and 100 at ratio 0.25 gives 100*0.25 + 200*0.75 = 175. Fractions are truncated by toInt.
    val inverseRatio = 1f - ratio
    val r = (Color.red(color2) * ratio) + (Color.red(color1) * inverseRatio)
    val g = (Color.green(color2) * ratio) + (Color.green(color1) * inverseRatio)
    val b = (Color.blue(color2) * ratio) + (Color.blue(color1) * inverseRatio)
    val a = (Color.alpha(color2) * ratio) + (Color.alpha(color1) * inverseRatio)
    return Color.argb(a.toInt(), r.toInt(), g.toInt(), b.toInt())
}

val Int.dp: Int
    get() {

        // Uses the system display metrics rather than any app context, and toInt truncates: 3 dp
        // at density 1.5 is 4.5, giving 4.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            this.toFloat(),
            Resources.getSystem().displayMetrics
        ).toInt()
    }

val Float.dp: Float
    get() {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            this,
            Resources.getSystem().displayMetrics
        )
    }

val Context.screenWidth: Int
    get() {
        val point = Point()
        val wm: WindowManager = (this.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
        wm.defaultDisplay.getSize(point)
        return point.x
    }

val View.screenWidth: Int
    get() {
        val point = Point()
        val wm: WindowManager = (this.context!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
        wm.defaultDisplay.getSize(point)
        return point.x
    }

fun View.setScale(scale: Float) {
    this.scaleY = scale
    this.scaleX = scale
}
