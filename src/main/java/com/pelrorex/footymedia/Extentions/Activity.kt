/*
 * Touch and playback helpers for an Activity: gesture routing for double taps, a double-tap seek
 * overlay that batches repeated taps into one seek, HTTP header parsing into a data source
 * factory, and preferences access. playerDoubleTapListener splits double taps by screen half and
 * hands each one to handleSeekFunction. That function keeps its running state only in the
 * overlay's visibility and the signed number in its TextView, and reports the final offset through
 * SeekListener once the overlay fades out.
 */
package com.pelrorex.footymedia.Extentions

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.pelrorex.footymedia.R
import com.pelrorex.footymedia.Utils.AppPreferences

 fun Activity.onDoubleTapListener(view: View, listener: DoubleTapListener){
    view.setOnTouchListener(object : View.OnTouchListener {
        private val gestureDetector =
            GestureDetector(
                view.context,
                object : GestureDetector.SimpleOnGestureListener() {
                    override fun onDoubleTap(e: MotionEvent?): Boolean {
                        listener.onDoubleTap(view)
                        return super.onDoubleTap(e)
                    }
                })
        // Returning true consumes every touch, so the view's own click or long-click handling
        // never runs while this listener is set.
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            gestureDetector.onTouchEvent(event)
            return true
        }

    })
}
fun Activity.getSharePreferences(): AppPreferences {

    // Passes the application context, whereas getAppPreferences passes the Activity itself.
    return AppPreferences(applicationContext)


}

fun Activity.playerDoubleTapListener(
    handler: Handler,
    playerView: View,
    fSeekControls: View,
    fSeekTxtView: TextView,
    bSeekControls: View,
    bSeekTxtView: TextView,
    seekListener: SeekListener
) {

    playerView.setOnTouchListener(object : View.OnTouchListener {
        private val gestureDetector =
            GestureDetector(
                playerView.context,
                object : GestureDetector.SimpleOnGestureListener() {
                    override fun onDoubleTap(e: MotionEvent?): Boolean {
                        val x = e!!.x.toInt()
                        val displayMetrics = DisplayMetrics()
                        windowManager.defaultDisplay.getMetrics(displayMetrics)
                        // x is in the touched view's coordinates but is compared with half the
                        // display width, so taps right of that line seek forward and the rest seek
                        // backward.
                        if (x>displayMetrics.widthPixels/2){
                           handleSeekFunction(
                                handler,
                                fSeekControls,
                                fSeekTxtView,
                                seekListener
                            )
                        }else{
                            handleSeekFunction(
                                handler,
                                bSeekControls,
                                bSeekTxtView,
                                seekListener
                            )
                        }
                        return super.onDoubleTap(e)
                    }

                    // Fires only once the detector rules out a second tap, so a double tap never
                    // also triggers onSingleTap.
                    override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
                        seekListener.onSingleTap()
                        return super.onSingleTapConfirmed(e)
                    }
                })

        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            gestureDetector.onTouchEvent(event)
            return true
        }

    })
}

fun Activity.handleSeekFunction(
    handler: Handler,
    seekControls: View,
    seekTxtView: TextView,
    seekListener: SeekListener
) {
    val outFadeAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out)
    val inFadeAnimation: Animation
    var seekInt: Int
    // The TextView must hold a parseable integer such as "+15" or "-15", or toInt throws; its sign
    // picks the slide direction and later the seek direction.
    if (seekTxtView.text.toString().toInt()<0){
        inFadeAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_left)
    }else{
        inFadeAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_right)
    }

    // First tap: show the overlay, and after the slide-in ends wait 1000 ms, fade out, hide, then
    // seek by a fixed 15 in the text's direction.
    if (seekControls.visibility == View.INVISIBLE){
        seekControls.visibility = View.VISIBLE
        seekTxtView.startAnimation(inFadeAnimation)
        inFadeAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {


                handler.postDelayed(object : Runnable {
                    override fun run() {
                        Log.d("FadeAnim", "Runnable Executed")
                        outFadeAnimation.setAnimationListener(object : Animation.AnimationListener {
                            override fun onAnimationStart(animation: Animation?) {}

                            override fun onAnimationEnd(animation: Animation?) {
                                seekControls.visibility = View.INVISIBLE
                                seekListener.onSeek(
                                    if (seekTxtView.text.toString().toInt() < 0) -15 else 15
                                )
                            }

                            override fun onAnimationRepeat(animation: Animation?) {}
                        })
                        seekControls.startAnimation(outFadeAnimation)

                    }
                }, (1000))
            }

            override fun onAnimationRepeat(animation: Animation?) {

            }
        })

    }else{
        // Repeat tap while visible: clears every pending runnable and message on this handler,
        // including the earlier fade-out, so only the newest timer reports a seek.
        handler.removeCallbacksAndMessages(null)
        Log.d("FadeAnim", "Cancelled")
        seekInt = seekTxtView.text.toString().toInt()
        if (seekInt<0){
           seekInt -= 15
        }else{
            seekInt += 15
        }
        // Grows the magnitude by 15 per tap, so "+15" becomes "+30" and "-30" becomes "-45";
        // positive values get an explicit plus sign.
        seekTxtView.text = if (seekInt > 0) "+$seekInt" else seekInt.toString()
        seekTxtView.startAnimation(inFadeAnimation)

        handler.postDelayed(object : Runnable {
            override fun run() {
                Log.d("FadeAnim", "Runnable Executed 1")

                outFadeAnimation.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation?) {}

                    override fun onAnimationEnd(animation: Animation?) {
                        seekControls.visibility = View.INVISIBLE
                        // Reports the accumulated total, then resets the text to 15 with the same
                        // sign so the next first tap starts again from a single step.
                        seekListener.onSeek(seekInt)
                        if (seekInt<0)
                            seekTxtView.text = "-15"
                        else
                            seekTxtView.text = "+15"
                    }

                    override fun onAnimationRepeat(animation: Animation?) {}
                })
                seekControls.startAnimation(outFadeAnimation)

            }
        }, (700))

    }



}
fun Activity.makeDataSourceFactoryFromHeaders(
    headers: String,
    httpDataSourceFactory: DefaultHttpDataSourceFactory
): DefaultHttpDataSourceFactory{
    // Mutates the given factory's default request properties and returns that same instance.
    val defaultRequestProperties = httpDataSourceFactory.defaultRequestProperties
    val httpHeaders = headers.replace("\n","").replace("\r","").split(";")
    for (header in httpHeaders){
        // Each ";"-separated entry must split on ": " into exactly two parts, or it is skipped; no
        // trimming is applied, so "A: 1; B: 2" sets A to "1" and " B" to "2".
        val temp = header.split(": ")
        if (temp.size==2)
            defaultRequestProperties.set(temp[0],temp[1])
    }

    return httpDataSourceFactory

}



fun Activity.getAppPreferences(): AppPreferences = AppPreferences(this)
