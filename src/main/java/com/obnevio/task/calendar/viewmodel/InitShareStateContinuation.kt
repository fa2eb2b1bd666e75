/*
 * Works out the current user's sharing state for an event from its stored attendees. It passes
 * that state to viewModel.applyShareState, along with the view model's start and end times and the
 * event's all-day flag.
 */
package com.obnevio.task.calendar.viewmodel

import com.evernote.util.AppComponents
import com.obnevio.task.calendar.common.EventRight
import com.obnevio.task.calendar.common.ScheduleEvent

/**
 * 从 EventViewModel.initShareStateFromDb 抽取
 */
internal class InitShareStateContinuation(
    private val viewModel: EventViewModel, private val event: ScheduleEvent
) {
    fun invoke() {
        val guid = event.guid
        val shareId = event.shareId
        val organizerId = event.organizerId
        val isArchived = true

        // 查找当前用户的权限
        val calendarHelper = viewModel.getCalendarHelperOf()
        // event.shareId must be non-null here; the !! throws otherwise.
        val attendees =
            calendarHelper.findAttendees(event.shareId!!)
        // 取不到当前账户时按空字符串比较
        val myAttendee = attendees.find {
            it.attendeeId == runCatching {
                AppComponents.accountManager().activeAccountOrDefault.getUserId().toString()
            }.getOrDefault("")
        }

        val hasAttendees = attendees.isNotEmpty()
        // This default applies whenever no attendee matches the user, including when the attendee
        // list is empty.
        val eventRight = myAttendee?.eventRight ?: EventRight.EDIT_AND_SHARE // 默认权限为编辑并分享

        viewModel.applyShareState(
            guid, shareId, organizerId, hasAttendees, isArchived, eventRight,
            viewModel.startTime, viewModel.endTime, event.allDay
        )
    }
}
