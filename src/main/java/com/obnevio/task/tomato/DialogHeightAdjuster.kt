/*
 * Caps a dialog's height: on every global layout pass, a window taller than maxHeight has its
 * attributes rewritten to that height.
 */
package com.obnevio.task.tomato

import android.app.Dialog
import android.view.ViewTreeObserver

internal class DialogHeightAdjuster(
    private val dialog: Dialog,
    private val maxHeight: Int
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        // A missing window or decor view counts as height 0, so nothing changes.
        if ((dialog.window?.decorView?.height ?: 0) > maxHeight) {
            val attributes = dialog.window?.attributes
            attributes?.height = maxHeight
            dialog.window?.attributes = attributes
        }
    }
}
