/*
 * Dialog button handler with an empty body, for buttons that only close the dialog.
 */
package com.obnevio.task.mine.setting

import android.content.DialogInterface

internal object NoOpDialogClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) = Unit
}
