/*
 * Shows the delete or change-repeat option dialog and suspends until its callback reports an
 * option, which is returned.
 */
package com.obnevio.task.calendar.helper

import android.app.Activity
import com.obnevio.evertask.R
import app.picker.OperationDialog
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun ScheduleDeleteDialogCoroutine(context: Activity, isDeleteOperation: Boolean, option: Int, showExceptionTips: Boolean): Int {
    return suspendCancellableCoroutine { cont ->
        val title = if (isDeleteOperation) {
            // Option 0 gets the plain delete title, and any other option gets the repeat delete
            // title.
            if (option == 0) R.string.schedule_delete_dialog_title else R.string.schedule_delete_repeat_dialog_title
        } else {
            R.string.schedule_change_repeat_dialog_title
        }
        // Tips are enabled only for change operations; for example, isDeleteOperation=false with
        // showExceptionTips=true passes true.
        val dialog = OperationDialog(context, title, option, !isDeleteOperation && showExceptionTips, DeleteOptionCallback(cont))
        dialog.show()
    }
}
