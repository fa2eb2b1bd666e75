package com.evernote.task.ui.activity

import android.content.DialogInterface
import com.evernote.util.UpdateChecker

/**
 * Dismisses first, then starts an update check tied to the given activity.
 */
internal class ConfirmDialogListener(private val activity: TaskHomeActivity) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        UpdateChecker.checkUpdateWithListener(activity, null, 2)
    }
}
