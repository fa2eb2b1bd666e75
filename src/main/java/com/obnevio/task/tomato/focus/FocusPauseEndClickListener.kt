/*
 * Ends a paused focus session, choosing the outcome by how many seconds the countdown clock has
 * run.
 */
package com.obnevio.task.tomato.focus

import android.view.View
import com.obnevio.evertask.R
import com.obnevio.task.tomato.weight.CountDownProgressView
import tomatostate.TomatoState

/**
 * <p>结束专注
 */
internal class FocusPauseEndClickListener(private val fragment: FocusPauseFragment) : View.OnClickListener {
  override fun onClick(v: View) {
    com.evernote.client.tracker.Tracker.sendEvent("tomato_focus", "focus_end", " ", null)
    val elapsedSeconds = fragment.requireView().findViewById<CountDownProgressView>(R.id.tomato_clock).getElapsedSeconds()
    //如果小于1分钟，直接提示放弃，如果小于5分钟，提前结束，如果等于或大于5分钟，提前结束，计入时长
    if (elapsedSeconds < 60) {
      fragment.postTomatoState(TomatoState.TOMATO_END)
      com.evernote.client.tracker.Tracker.sendEvent("tomato_focus", "focus_give_up", " ", null)
      fragment.exitFocus()
    } else if (elapsedSeconds < 300) {
      fragment.createFinishDialog(false).show()
    } else {
      fragment.createFinishDialog(true).show()
    }
  }
}
