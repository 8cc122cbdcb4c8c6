/*
 * Turns vertical drags on the left of the screen into a scaled value sent to the hosting activity.
 * That activity must implement VideoGestureListener. onScroll measures total displacement from the
 * gesture's first event, not the per-step distance. So during one drag, each call reports the
 * running total. Horizontal drags past the threshold are only logged.
 */
package com.pelrorex.footymedia.Player

import android.content.Context
import android.util.DisplayMetrics
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

class ScrollGestureDetector(private val context: AppCompatActivity) : GestureDetector.SimpleOnGestureListener() {
    /**
     * The cast throws ClassCastException at construction if the activity does not implement the
     * interface.
     */
    private val listener: VideoGestureListener = context as VideoGestureListener

    override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        // Both are start minus current, so upward drags are positive.
        val diffX = e1.rawX - e2.rawX
        val diffY = e1.rawY - e2.rawY
        // Whichever axis moved farther decides the case; a tie counts as vertical.
        if (Math.abs(diffX) > Math.abs(diffY)) {
            // SWIPE_THRESHOLD is in raw pixels, so drags of 60 px or less on the chosen axis are
            // ignored.
            if (Math.abs(diffX) > SWIPE_THRESHOLD) {

                Log.i(TAG, "Seeking -> $diffX")
            }
        } else if (Math.abs(diffY) > SWIPE_THRESHOLD) {
            Log.v(TAG, "Gesure happened")
            // Vertical swipes only count on the left two fifths of the screen
            if (e1.x < getDeviceWidth(context) * 2.0 / 5) {
                Log.v(TAG, "Gesure updated " + diffY / getDeviceHeight(context) / 10)
                // Example: dragging up 200 px on a 2000 px tall screen sends 200 / 2000 / 10 =
                // 0.01; dragging down gives a negative value.
                listener.onVerticalScroll(diffY / getDeviceHeight(context) / 10)
            }
        }
        // Returning true marks every scroll as handled, including ignored ones.
        return true
    }

    interface VideoGestureListener {
        fun onVerticalScroll(percent: Float)
    }

    companion object {
        private const val TAG = "ViewGestureListener"
        private const val SWIPE_THRESHOLD = 60
        /**
         * Display metrics are read again on every call, so rotation changes are picked up.
         */
        fun getDeviceWidth(context: Context): Int {
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val displayMetrics = DisplayMetrics()

            windowManager.defaultDisplay.getMetrics(displayMetrics)
            return displayMetrics.widthPixels
        }

        fun getDeviceHeight(context: Context): Int {
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val displayMetrics = DisplayMetrics()

            windowManager.defaultDisplay.getMetrics(displayMetrics)
            return displayMetrics.heightPixels
        }
    }
}
