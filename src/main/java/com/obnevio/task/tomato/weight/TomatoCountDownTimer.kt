/*
 * Each tick stores the remaining ms in the view and redraws it; at the end, it notifies whatever
 * finish listener the view holds at that moment.
 */
package com.obnevio.task.tomato.weight

import android.os.CountDownTimer

class TomatoCountDownTimer internal constructor(private val view: CountDownProgressView, millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
    override fun onTick(millisUntilFinished: Long) {
        view.setFocusMillis(millisUntilFinished)
        view.invalidate()
    }

    override fun onFinish() {
        view.getOnFinishListener()?.onFinish()
    }
}
