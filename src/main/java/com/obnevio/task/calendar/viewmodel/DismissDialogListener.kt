/*
 * Shared, stateless click listener whose only action is dismissing the clicked dialog.
 */
package com.obnevio.task.calendar.viewmodel

import android.content.DialogInterface

object DismissDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
