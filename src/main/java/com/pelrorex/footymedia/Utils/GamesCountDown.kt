/*
 * Counts down a given number of milliseconds, ticking once a second. It hands each remaining time
 * to an optional listener as a zero-padded hours:minutes:seconds string. The caller must start it,
 * and should set the listener first to receive every tick; finishing does nothing.
 */
package com.pelrorex.footymedia.Utils

import android.os.CountDownTimer
import java.util.concurrent.TimeUnit

class GamesCountDown(diff: Long) : CountDownTimer(diff, 1000) {




    private var listener: CountDownListener? = null

    interface CountDownListener {
        fun onTick(remainingTime: String)
    }

    fun setCountDownListener(listener: CountDownListener) {
        this.listener = listener
    }




    override fun onTick(millisUntilFinished: Long) {
        var hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished).toString()
        // Each part subtracts the whole larger units, e.g. 3,725,000 ms gives 1 hour, 62−60 = 2
        // minutes and 3725−3720 = 5 seconds, shown as 01:02:05.
        var minutes = (TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished))).toString()
        var seconds = (TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))).toString()

        hours = formatDecimals(hours)
        minutes = formatDecimals(minutes)
        seconds = formatDecimals(seconds)

        val finalTime = "$hours:$minutes:$seconds"
        if (listener != null) listener!!.onTick(finalTime)
    }

    private fun formatDecimals(inp: String): String {
        // Only single digits get padded, so hours above 99 keep all their digits.
        return if (inp.length == 1) "0$inp" else inp
    }

    override fun onFinish() {

    }
}
