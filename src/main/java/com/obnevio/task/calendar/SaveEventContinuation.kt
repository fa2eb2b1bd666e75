/*
 * Saves the event settings through the view model, and the helper maps the result to a code. On
 * that code the screen closes with OK or CANCELED, starts an agenda sync, does nothing, opens a
 * paywall dialog, or toasts a save failure.
 */
package com.obnevio.task.calendar

import android.app.Activity
import com.evernote.task.paywall.PayWallDialogActivity
import com.evernote.util.ToastUtils
import com.obnevio.evertask.R
import com.obnevio.task.calendar.common.CommonCode
import com.obnevio.task.calendar.helper.ScheduleOperationHelper

internal suspend fun EventSettingActivity.saveEventContinuation() {
    val result = viewModelOf().saveEventJoinPrevious()
    val helper = ScheduleOperationHelper.instance
    val errorCode = helper.handleErrorCode(result, true)
    when (errorCode) {
        CommonCode.NONE -> {
            setResult(Activity.RESULT_OK)
            finish()
        }
        CommonCode.OPTION_CANCEL -> {
            finish()
            setResult(Activity.RESULT_CANCELED)
        }
        CommonCode.AGENDA_NOT_SYNC -> {
            viewModelOf().syncAgenda()
        }
        CommonCode.OPTION_NOTHING -> {
            //忽略
        }
        CommonCode.OPTION_PAYWALL -> {
            // The settings screen is not finished here, so it stays underneath the paywall dialog,
            // which is started with a repeat-specific source tag.
            startActivity(PayWallDialogActivity.createIntent(this, "task_calendar_repeat"))
        }
        else -> {
            ToastUtils.showShortMessage(R.string.event_save_fail)
        }
    }
}
