/*
 * Negative-button handler for the remove-attendee dialog: it closes the dialog and resumes the
 * waiting coroutine with 0.
 */
package com.obnevio.task.calendar.helper

import android.content.DialogInterface
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class CancelRemoveClickListener(private val cont: CancellableContinuation<Int>) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        cont.resume(0)
    }
}
