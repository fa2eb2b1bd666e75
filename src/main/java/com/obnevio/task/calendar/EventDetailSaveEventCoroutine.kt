/*
 * Saves the edited event from the detail screen and acts on the outcome. The view model's raw
 * error code is logged and passed through the operation helper, which may show a message. The
 * mapped code then decides whether to open the paywall, save again with a flag, close with a
 * result, or show a save-failure toast.
 */
package com.obnevio.task.calendar

import android.app.Activity
import com.evernote.util.ToastUtils
import com.obnevio.evertask.R
import com.obnevio.task.calendar.common.CommonCode
import com.obnevio.task.calendar.helper.ScheduleOperationHelper
import logging.Logger2

class EventDetailSaveEventCoroutine(private val activity: EventDetailActivity) {
    suspend operator fun invoke() {
        val eventViewModel = EventDetailActivity.eventViewModelOf(activity)
        val errorCode = eventViewModel.saveEventJoinPrevious()
        // Checks level 3 first, so the message string is built only when it will be logged.
        if (Logger2.instance.isLoggable(3, null)) {
            Logger2.instance.log(3, null, null, "EventDetailActivity saveEvent code:$errorCode")
        }
        val code = ScheduleOperationHelper.instance.handleErrorCode(
            errorCode = errorCode, allowShowMessage = true
        )
        if (Logger2.instance.isLoggable(3, null)) {
            Logger2.instance.log(3, null, null, "EventDetailActivity saveEvent code2:$code")
        }
        when (code) {
            CommonCode.NO_TASK_QUOTA -> {
                EventDetailActivity.goPaywallActivity(activity)
            }
            CommonCode.PERMISSION_DENIED -> {
                // do nothing
            }
            // A long-spanning schedule is saved again through saveEventWithFlag instead of closing
            // the screen.
            CommonCode.LONG_TIME_SCHEDULE -> {
                eventViewModel.saveEventWithFlag()
            }
            CommonCode.CALENDAR_NO_SCHEDULE_PERMISSION -> {
                activity.finish()
                activity.setResult(Activity.RESULT_CANCELED)
            }
            CommonCode.NONE -> {
                activity.setResult(Activity.RESULT_OK)
                activity.finish()
            }
            else -> {
                ToastUtils.showShortMessage(R.string.event_save_fail)
            }
        }
    }
}
