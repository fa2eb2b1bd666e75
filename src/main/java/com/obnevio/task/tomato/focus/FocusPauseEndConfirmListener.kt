/*
 * Confirms an early end. It posts a TOMATO_FINISHED event carrying the clock's elapsed seconds on
 * the RxBus, closes the dialog, logs the action and leaves the focus screen.
 */
package com.obnevio.task.tomato.focus

import android.content.DialogInterface
import com.obnevio.evertask.R
import com.obnevio.task.tomato.weight.CountDownProgressView
import tomatostate.TomatoState
import tomatostate.TomatoStateEvent
import com.obnevio.rxbus.RxBus

/**
 * <p>确认提前结束
 */
internal class FocusPauseEndConfirmListener(private val fragment: FocusPauseFragment) : DialogInterface.OnClickListener {
  override fun onClick(dialog: DialogInterface, which: Int) {
    val event = TomatoStateEvent()
    event.setState(TomatoState.TOMATO_FINISHED)
    // The seconds must be read while the fragment's view still exists, because requireView throws
    // otherwise.
    event.setElapsedSeconds(fragment.requireView().findViewById<CountDownProgressView>(R.id.tomato_clock)
        .getElapsedSeconds())
    RxBus.getDefault().post(event)
    dialog.dismiss()
    com.evernote.client.tracker.Tracker.sendEvent("tomato_focus", "focus_advance_end", " ", null)
    fragment.exitFocus()
  }
}
