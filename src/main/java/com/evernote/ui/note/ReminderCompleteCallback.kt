/*
 * Finishes marking the fragment's reminder complete. The completion date and view refresh happen
 * whatever the outcome; a failure toast and log or a success toast and a reminder service start
 * follow. Any exception thrown along the way clears the pending edit flag and shows the failure
 * toast.
 */
package com.evernote.ui.note

import com.evernote.Evernote
import com.evernote.util.ReminderUtil
import com.evernote.util.ToastUtils
import com.obnevio.evertask.R
import java.util.Date

internal class ReminderCompleteCallback(private val fragment: SingleNoteFragment) :
    SingleNoteFragment.ReminderCallback() {
    override fun onResult(exception: Exception?) {
        try {
            val reminder = fragment.reminder
            val now = Date()
            // The completion date is stamped before the exception is checked, so the views show
            // the reminder done even when the operation failed.
            reminder.completionDate = now
            fragment.refreshReminderViews()
            if (exception != null) {
                ToastUtils.showMessageWithGravity(
                    R.string.operation_failed,
                    1, 0
                )
                SingleNoteFragment.logger.error("reminder: could not be marked complete", exception)
            } else {
                SingleNoteFragment.logger.debug("reminder complete", null)
                ToastUtils.showMessageWithGravity(
                    R.string.reminder_done,
                    1, 0
                )
                val svgCrashCount = Evernote.svgCrashCount
                ReminderUtil.startReminderService()
            }
        } catch (e: Exception) {
            SingleNoteFragment.logger.debug("reminder complete error", e)
            fragment.setPendingEdit(false)
            ToastUtils.showMessageWithGravity(
                R.string.operation_failed,
                1, 0
            )
        }
    } // onResult
}
