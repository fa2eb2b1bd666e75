/*
 * Dismisses the clicked dialog, whatever the button, then starts an update check through
 * ResponseModel for the held activity.
 */
package com.evernote.task.ui.activity

import android.content.DialogInterface
import com.evernote.util.ResponseModel

internal class ConfirmDialogListener(private val activity: TaskHomeActivity) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        ResponseModel.checkUpdateWithListener(activity, null, 2)
    }
}
