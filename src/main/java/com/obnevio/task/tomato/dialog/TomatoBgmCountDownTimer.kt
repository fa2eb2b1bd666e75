/*
 * A countdown for the background-music dialog. When it ends, it pauses playback only while the
 * clock is started, continued or ready, then updates the dialog's list to match the player's
 * current URL. onTick only writes a debug log.
 */
package com.obnevio.task.tomato.dialog

import android.os.CountDownTimer
import android.util.Log
import com.obnevio.task.tomato.voice.TomatoVoicePlayer
import logging.Logger2
import tomatostate.TomatoState

class TomatoBgmCountDownTimer(
    private val dialog: TomatoBgmDialog,
    millisInFuture: Long,
    countDownInterval: Long
):CountDownTimer(millisInFuture,countDownInterval) {
    override fun onTick(millisUntilFinished: Long) {
        if (Logger2.isLoggable(Log.DEBUG, null)) {
            Logger2.log(Log.DEBUG, null, null, "TomatoBgmDialog  startCountDownTimer onTick ")
        }

    }

    override fun onFinish() {
        /**
         * 倒计时【结束】时暂停当前播放
         */
        val tomatoState = dialog.clockViewModel.stateLiveData.value
        // In any other state, playback is left as it is.
        if (tomatoState == TomatoState.TOMATO_START || tomatoState == TomatoState.TOMATO_CONTINUE || tomatoState == TomatoState.TOMATO_READY) {
            TomatoVoicePlayer.play(null)
            if (Logger2.isLoggable(Log.DEBUG, null)) {
                Logger2.log(Log.DEBUG, null, null, "TomatoBgmDialog  startCountDownTimer onFinish")
            }
        }
        // 让列表的选中项与当前播放的背景音乐保持一致
        runCatching {
            // runCatching swallows any exception from these UI updates, so onFinish itself does
            // not throw.
            dialog.refreshBgmState(TomatoVoicePlayer.currentUrl)
            dialog.adapter.selectUrl = TomatoVoicePlayer.currentUrl
            dialog.adapter.notifyDataSetChanged()
        }
    }
}
