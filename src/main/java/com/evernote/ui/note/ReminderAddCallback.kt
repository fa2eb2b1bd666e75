/*
 * Finishes adding a reminder once the operation returns. On an exception it shows a failure toast,
 * logs the error and returns. Otherwise it stores the date as the reminder's task order, clears
 * the due and completion dates, refreshes the reminder views and menu, and confirms with a toast.
 */
package com.evernote.ui.note

import com.evernote.util.ToastUtils
import com.obnevio.evertask.R
import java.util.Date

internal class ReminderAddCallback(private val fragment: SingleNoteFragment, private val date: Date?) : SingleNoteFragment.ReminderCallback() {
    override fun onResult(exception: Exception?) {
        if (exception != null) {
            ToastUtils.showMessageWithGravity(R.string.operation_failed,
                1, 0)
            SingleNoteFragment.logger.error("reminder: could not be added", exception)
            return
        }

        val reminder = fragment.reminder
        when (date) {
            // A null date is rejected only on success; on failure the early return above skips
            // this check.
            null ->
                throw IllegalArgumentException("Use remove(false) to remove a reminder")
            else -> {
                // add a reminder
                reminder.taskOrder = date
                reminder.dueDate = null
                reminder.completionDate = null
            }
        }
        fragment.refreshReminderViews()
        fragment.updateReminderMenu()
        ToastUtils.showMessageWithGravity(R.string.reminder_added,
            1, 0)
        val message = "reminder: added "
        SingleNoteFragment.logger.debug(message, null)
    }

}
