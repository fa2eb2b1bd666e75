/*
 * Creates the event held by the event detail screen's view model, and the shared helper turns the
 * result into a code. On that code the screen closes with OK, opens the paywall, stays as it is,
 * or shows a save-failure toast.
 */
package com.obnevio.task.calendar

import android.app.Activity
import com.evernote.util.ToastUtils
import com.obnevio.evertask.R
import com.obnevio.task.calendar.common.CommonCode
import com.obnevio.task.calendar.helper.ScheduleOperationHelper

internal suspend fun EventDetailActivity.createNewEventContinuation() {
    val result = eventViewModelOf().createNewEvent()
    val helper =
        ScheduleOperationHelper.instance
    // This call passes false as the second argument, while the delete and save paths pass true.
    val code = helper.handleErrorCode(result, false)
    when (code) {
        CommonCode.NONE -> {
            setResult(Activity.RESULT_OK)
            finish()
        }
        CommonCode.OPTION_PAYWALL -> {
            goPaywallActivity()
        }
        CommonCode.OPTION_NOTHING -> {
            //忽略
        }
        else -> {
            ToastUtils.showShortMessage(R.string.event_save_fail)
        }
    }
}
