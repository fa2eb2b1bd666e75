/*
 * Deletes a month-view event. When another account organizes the event, it leaves the share;
 * otherwise it deletes the event after an operation dialog. The resulting code decides what
 * happens next: success tracks the click and reloads the calendar, and an unsynced event is merged
 * from its stored copy. Other errors show a toast unless handleErrorCode reports cancel or
 * nothing.
 */
package com.obnevio.task.calendar.month

import com.evernote.client.tracker.Tracker
import com.evernote.util.AppComponents
import com.evernote.util.ToastUtils
import com.obnevio.evertask.R
import com.obnevio.task.calendar.common.CommonCode
import com.obnevio.task.calendar.common.ScheduleEvent
import com.obnevio.task.calendar.helper.ScheduleEventDbHelper
import com.obnevio.task.calendar.helper.ScheduleOperationHelper

suspend fun MonthFragment.deleteEventCoroutine(item: ScheduleEvent, position: Int) {
    val error = if (item.organizerId != AppComponents.accountManager().activeAccountOrDefault.getUserId().toString()) {
        val errorCode = ScheduleOperationHelper.quitShare(item)
        // Leaving a share that no longer exists or is no longer shared counts as success, so the
        // event is still treated as removed.
        if (errorCode == CommonCode.AGENDA_NOT_EXIST || errorCode == CommonCode.AGENDA_NOT_SHARE) {
            CommonCode.NONE
        } else {
            errorCode
        }
    } else {
        // An event with neither rrule nor recurrenceId gets one dialog mode, and any repeat data
        // selects the other; deleteEvent acts on the dialog's result.
        val result = if (item.rrule.isNullOrEmpty() && item.recurrenceId.isNullOrEmpty()) {
            ScheduleOperationHelper.showOperationDialog(0, true, false);
        } else {
            ScheduleOperationHelper.showOperationDialog(13, true, false)
        }
        ScheduleOperationHelper.deleteEvent(result, item.guid, item.eventStartTime)
    }
    // The row is refreshed before the outcome is checked, so it is redrawn on success, failure or
    // cancel alike.
    refreshItem(position);
    if (error == CommonCode.NONE) {
        Tracker.trackEvent(calendarViewModel.getCalendarViewName(), "task_list", "click_schedule_delete", null)
        refreshCalendar(true)
        return
    }
    when (ScheduleOperationHelper.handleErrorCode(error, true)) {
        CommonCode.OPTION_CANCEL, CommonCode.OPTION_NOTHING -> {   //nothing to do
            return
        }

        CommonCode.AGENDA_NOT_SYNC -> {
            try {
                // Reconcile the locally stored copy of the event, then reload the calendar
                val eventEntity = ScheduleEventDbHelper().findEventByGuid(item.guid) ?: return
                ScheduleOperationHelper
                    .mergeEventByShareId(
                        eventEntity.guid, eventEntity.eventUid, eventEntity.shareId,
                        item.eventStartTime, eventEntity.eventStartTime,
                        eventEntity.isRepeatEvent, false
                    )
                refreshCalendar(true)
            } catch (e: Throwable) {
            }
        }

        else -> {     //hint delete failed
            ToastUtils.show(R.string.schedule_delete_fail)
        }
    }
}
