/*
 * Finishes removing the fragment's reminder. The dates are cleared locally and the views refreshed
 * before the outcome is checked. The result is either a failure toast with an error log, or the
 * caller's success message followed by a reminder service start.
 */
package com.evernote.ui.note

import com.evernote.Evernote
import com.evernote.util.ReminderUtil
import com.evernote.util.ToastUtils
import com.obnevio.evertask.R

internal class ReminderRemoveCallback(
    private val fragment: SingleNoteFragment,
    private val isKeepTaskOrder: Boolean,
    private val successMessage: Int
) : SingleNoteFragment.ReminderCallback() {
    override fun onResult(exception: Exception?) {
        val reminder = fragment.reminder
        // With isKeepTaskOrder set, the task order survives and only the due and completion dates
        // are cleared; otherwise all three are cleared.
        if (!isKeepTaskOrder) {
            reminder.taskOrder = null
        }
        reminder.dueDate = null
        reminder.completionDate = null
        fragment.refreshReminderViews()
        if (exception != null) {
            ToastUtils.showMessageWithGravity(
                R.string.operation_failed,
                1, 0
            )
            SingleNoteFragment.logger.error("reminder: could not be removed", exception)
        } else {
            SingleNoteFragment.logger.debug("reminder removed", null)
            ToastUtils.showMessageWithGravity(
                successMessage,
                1, 0
            )
            val svgCrashCount = Evernote.svgCrashCount
            ReminderUtil.startReminderService()
        }
    }

}
