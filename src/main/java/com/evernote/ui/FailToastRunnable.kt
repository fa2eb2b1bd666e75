/*
 * Posted to the UI thread to show the "operation failed" toast for BusinessNotebookSyncRunnable,
 * skipped once the activity reports it is destroyed.
 */
package com.evernote.ui

import com.evernote.util.ToastUtils
import com.obnevio.evertask.R

class FailToastRunnable(private val runnable: BusinessNotebookSyncRunnable) : Runnable {

    override fun run() {
        if (!runnable.clickListener.activity.destroyed) {
            ToastUtils.showMessageWithGravity(R.string.operation_failed, 0, 0)
        }
    }
}
