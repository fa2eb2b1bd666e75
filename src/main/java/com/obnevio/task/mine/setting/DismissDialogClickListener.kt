/*
 * Dialog button handler that closes the dialog it was pressed on, asserting the dialog is
 * non-null.
 */
package com.obnevio.task.mine.setting

import android.content.DialogInterface

internal object DismissDialogClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) = dialog!!.dismiss()
}
