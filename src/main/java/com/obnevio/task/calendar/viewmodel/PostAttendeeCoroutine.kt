package com.obnevio.task.calendar.viewmodel

import androidx.annotation.MainThread
import com.obnevio.task.calendar.common.ScheduleAttendee

/**
 * Replaces the shared state's attendees and sets that same state object directly on
 * shareStateLiveData, hence the main-thread requirement.
 */
@MainThread
internal fun AttendeeViewModel.postAttendee(newList: List<ScheduleAttendee>) {
    shareState.attendees = newList
    shareStateLiveData.value = shareState
}
