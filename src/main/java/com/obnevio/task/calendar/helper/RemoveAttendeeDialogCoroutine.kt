/*
 * Asks the user to confirm removing an attendee and suspends until a button is tapped, returning 1
 * for confirm and 0 for cancel.
 */
package com.obnevio.task.calendar.helper

import android.app.Activity
import com.evernote.util.DialogHelper
import com.obnevio.evertask.R
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun RemoveAttendeeDialogCoroutine(context: Activity) = suspendCancellableCoroutine<Int> { cont ->
    val builder = DialogHelper.createPaddedAlertBuilder(context)
    // Not cancelable, so back press or an outside tap cannot close it without a button resuming
    // the continuation.
    builder.setCancelable(false)
    builder.setMessage(R.string.schedule_remove_attendee_msg)
    builder.setTitle(R.string.schedule_remove_attendee_title)
    builder.setPositiveButton(R.string.schedule_confirm_remove, ConfirmRemoveClickListener(cont))
    builder.setNegativeButton(R.string.schedule_cancel, CancelRemoveClickListener(cont))
    builder.create().show()
}
