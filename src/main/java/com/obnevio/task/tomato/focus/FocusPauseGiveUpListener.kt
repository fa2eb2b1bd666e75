/*
 * Dialog handler for giving up. It posts TOMATO_END to the fragment, closes the dialog, logs the
 * give-up and leaves the focus screen.
 */
package com.obnevio.task.tomato.focus

import android.content.DialogInterface
import tomatostate.TomatoState

/**
 * <p>放弃专注
 */
internal class FocusPauseGiveUpListener(private val fragment: FocusPauseFragment) : DialogInterface.OnClickListener {
  override fun onClick(dialog: DialogInterface, which: Int) {
    fragment.postTomatoState(TomatoState.TOMATO_END)
    dialog.dismiss()
    com.evernote.client.tracker.Tracker.sendEvent("tomato_focus", "focus_click_give_up", " ", null)
    fragment.exitFocus()
  }
}
