package com.obnevio.task.calendar.viewmodel

import com.obnevio.task.calendar.common.CommonCode
import com.obnevio.task.calendar.common.ScheduleAttendee

internal suspend fun AttendeeViewModel.loadFirstPageCoroutine(): Boolean {
    // Resets paging so the request always fetches page one.
    pagingRequest.page.pageNumber = 1
    val response = loadPageResponse()
    if (response != null && response.code == CommonCode.NONE) {
        val newList = response.attendees
        val rightResponse = response.curAttendee
        rightResponse?.let {
            updateEventRight(it.eventRight)
        }
        val newAttendeeList = mutableListOf<ScheduleAttendee>()
        newAttendeeList.addAll(newList)
        updateAttendeeList(newAttendeeList)
        // After a successful first page the next request asks for the page after the one returned.
        pagingRequest.page.pageNumber = response.page.pageNumber + 1
        return true
    } else {
        // Only the not-shared code triggers extra handling; other failures just return false.
        if (response?.code == CommonCode.AGENDA_NOT_SHARE) {
            handleNotShared()
        }
        return false
    }
}
