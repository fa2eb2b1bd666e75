/*
 * Reloads attendees from page one. On a NONE response it applies the current attendee's right,
 * merges the attendees as a first page and returns true. A null or failed response returns false,
 * and AGENDA_NOT_SHARE also turns sharing off.
 */
package com.obnevio.task.calendar.viewmodel

import com.obnevio.task.calendar.common.CommonCode
import com.obnevio.task.calendar.common.ScheduleAttendee

internal suspend fun AttendeeViewModel.loadFirstPageCoroutine(): Boolean {
    attendeeRequest.page.pageNumber = 1
    val response = loadDate()
    if (response != null && response.code == CommonCode.NONE) {
        val newList = response.attendees
        val rightResponse = response.curAttendee
        rightResponse?.let {
            updateRight(it.eventRight)
        }
        val newAttendeeList = mutableListOf<ScheduleAttendee>()
        newAttendeeList.addAll(newList)
        mergeAttendees(newAttendeeList, true)
        // The next request follows the server's page: a response for page 1 sets the request to
        // page 2.
        attendeeRequest.page.pageNumber = response.page.pageNumber + 1
        return true
    } else {
        if (response?.code == CommonCode.AGENDA_NOT_SHARE) {
            setShare(false)
        }
        return false
    }
}
