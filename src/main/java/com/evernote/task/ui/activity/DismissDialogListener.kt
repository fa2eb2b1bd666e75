/*
 * Stateless singleton click handler that only dismisses the dialog, ignoring which button was
 * pressed.
 */
package com.evernote.task.ui.activity

import android.content.DialogInterface

internal object DismissDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
