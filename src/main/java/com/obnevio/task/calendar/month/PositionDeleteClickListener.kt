/*
 * Dialog button handler that refreshes the fragment's row at the stored position, then dismisses
 * the dialog.
 */
package com.obnevio.task.calendar.month

import android.content.DialogInterface

internal class PositionDeleteClickListener(private val fragment: MonthFragment, private val position: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        fragment.refreshItem(position)
        dialog.dismiss()
    }
}
