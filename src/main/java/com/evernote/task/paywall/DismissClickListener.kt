package com.evernote.task.paywall

import android.content.DialogInterface

/**
 * Closes the out-of-limit dialog of the paywall helper.
 */
internal class DismissClickListener(private val helper: TaskPayWallHelper) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
