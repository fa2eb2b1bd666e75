/*
 * Finishes setting a reminder date. The date becomes both the task order and the due date,
 * completion is cleared and the views are refreshed, whether or not the operation failed. On
 * success a notification is updated unless silent is set, and the reminder service starts.
 */
package com.evernote.ui.note

import com.evernote.Evernote
import com.evernote.util.NotificationUtil
import com.evernote.util.ReminderUtil
import com.evernote.util.ToastUtils
import com.obnevio.evertask.R
import java.util.Date

internal class ReminderSetCallback internal constructor(private val fragment: SingleNoteFragment, private val date: Date?, private val silent: Boolean) : SingleNoteFragment.ReminderCallback() {
    override fun onResult(exception: Exception?) {
        val reminder = fragment.reminder
        // A null date throws before any change is made, whatever the exception; removal goes
        // through ReminderRemoveCallback instead.
        if (date == null) {
            throw IllegalArgumentException("Use remove(false) to remove a reminder")
        }
        // add a reminder
        reminder.taskOrder = date
        reminder.dueDate = date
        reminder.completionDate = null
        fragment.refreshReminderViews()
        val svgCrashCount = Evernote.svgCrashCount
        if (exception != null) {
            ToastUtils.showMessageWithGravity(R.string.operation_failed,
                1, 0)
            SingleNoteFragment.logger.error("reminder: could not be added", exception)
        } else {
            SingleNoteFragment.logger.debug(
                "reminder: added = $silent $date", null
            )
            // silent skips only the notification update; the reminder service still starts.
            if (!silent) {
                NotificationUtil.updateReminderNotification(fragment.getAccount(),
                    fragment.getNoteGuid(), fragment.getNoteTitle(), date)
            }
            ReminderUtil.startReminderService()
        }
    }

}
