/*
 * Resumes a paused focus session. It stamps the current wall-clock time as the continue time in
 * the saved tomato values, announces TOMATO_CONTINUE to the fragment and its view model, and
 * restarts voice playback.
 */
package com.obnevio.task.tomato.focus

import android.view.View
import com.obnevio.task.tomato.saveTomatoCurrentSp
import com.obnevio.task.tomato.getTomatoCurrentSp
import com.obnevio.task.tomato.voice.TomatoVoicePlayer
import tomatostate.TomatoState

/**
 * <p>继续专注
 */
internal class FocusPauseContinueListener(private val fragment: FocusPauseFragment) : View.OnClickListener {
  override fun onClick(v: View) {
    com.evernote.client.tracker.Tracker.sendEvent("tomato_focus", "focus_continue", " ", null)
    val tomatoCurrentSpValues = getTomatoCurrentSp()
    tomatoCurrentSpValues.tomatoContinueTime = System.currentTimeMillis()
    saveTomatoCurrentSp(tomatoCurrentSpValues)
    fragment.postTomatoState(TomatoState.TOMATO_CONTINUE)
    fragment.viewModel!!.postTomatoState(TomatoState.TOMATO_CONTINUE)
    TomatoVoicePlayer.play(null)
  }
}
