/*
 * Deletes the current event through the view model, and the shared helper maps the result to a
 * code. On that code the screen closes, starts an agenda sync, does nothing, or shows a
 * delete-failure toast.
 */
package com.obnevio.task.calendar

import android.app.Activity
import com.evernote.util.ToastUtils
import com.obnevio.evertask.R
import com.obnevio.task.calendar.common.CommonCode
import com.obnevio.task.calendar.helper.ScheduleOperationHelper

internal suspend fun EventDetailActivity.deleteEventContinuation() {
    val eventViewModelOf = eventViewModelOf()
    val result = eventViewModelOf.deleteEventJoinPrevious()
    val helper =
        ScheduleOperationHelper.instance
    val errorCode =
        helper.handleErrorCode(result, true)
    when (errorCode) {
        CommonCode.OPTION_CANCEL -> {
            finish()
            setResult(Activity.RESULT_CANCELED)
        }
        CommonCode.AGENDA_NOT_SYNC -> {
            // The screen stays open in this case and only the sync is started.
            eventViewModelOf.syncAgenda()
        }
        CommonCode.OPTION_NOTHING -> {
            //忽略
        }
        CommonCode.NONE -> {
            setResult(Activity.RESULT_OK)
            finish()
        }
        else -> {
            ToastUtils.showShortMessage(R.string.schedule_delete_fail)
        }
    }
}
