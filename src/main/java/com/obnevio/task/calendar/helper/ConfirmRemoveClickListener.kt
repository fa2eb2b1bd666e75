/*
 * Positive-button handler for the remove-attendee dialog: it closes the dialog, then resumes the
 * suspended coroutine with 1.
 */
package com.obnevio.task.calendar.helper

import android.content.DialogInterface
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class ConfirmRemoveClickListener(private val cont: CancellableContinuation<Int>) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        cont.resume(1)
    }
}
