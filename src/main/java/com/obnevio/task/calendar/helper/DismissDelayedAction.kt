/*
 * Dismisses a still-showing dialog 200 ms later through its window's decor view, or immediately
 * when there is no window.
 */
package com.obnevio.task.calendar.helper

import android.app.Dialog
import android.view.Window

class DismissDelayedAction(private val dialog: Dialog, private val window: Window?) : () -> Unit {
    override fun invoke() {
        if (dialog.isShowing) {
            window?.decorView?.postDelayed({ dialog.dismiss() }, 200)
                ?: dialog.dismiss()
        }
    }
}
