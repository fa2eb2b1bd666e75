/*
 * Pauses a running focus session. It reads the time the countdown view has used and stores it as
 * the pause time in the saved current tomato values. It then announces TOMATO_PAUSE to both the
 * fragment and its view model, and pauses voice playback.
 */
package com.obnevio.task.tomato.focus

import android.view.View
import com.evernote.client.tracker.Tracker
import com.obnevio.evertask.R
import com.obnevio.task.tomato.saveTomatoCurrentSp
import com.obnevio.task.tomato.getTomatoCurrentSp
import com.obnevio.task.tomato.voice.TomatoVoicePlayer
import com.obnevio.task.tomato.weight.CountDownProgressView
import tomatostate.TomatoState

/**
 * <p>暂停专注
 */
internal class FocusIngPauseClickListener(private val fragment: FocusIngFragment) : View.OnClickListener {
  override fun onClick(v: View) {
    Tracker.sendEvent("tomato_focus", "focus_pause", " ", null)
    val countDownProgressView = fragment.view?.findViewById<View>(R.id.tomato_clock) as CountDownProgressView?
    val elapsedMillis = if (countDownProgressView != null) countDownProgressView.getElapsedMillis() else 0L
    val tomatoCurrentSpValues = getTomatoCurrentSp()
    tomatoCurrentSpValues.tomatoPauseCurrentTime = elapsedMillis
    saveTomatoCurrentSp(tomatoCurrentSpValues)
    fragment.postTomatoState(TomatoState.TOMATO_PAUSE)
    fragment.viewModel?.postTomatoState(TomatoState.TOMATO_PAUSE)
    TomatoVoicePlayer.pausePlay()
  }
}
