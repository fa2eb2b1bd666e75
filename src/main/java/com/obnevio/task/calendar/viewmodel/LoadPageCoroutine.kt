/*
 * Loads the page currently set on attendeeRequest and merges it, passing true when the server
 * reports page 1. It returns true on a NONE response; a null or failed response returns false and
 * leaves the page number unchanged.
 */
package com.obnevio.task.calendar.viewmodel

import com.obnevio.task.calendar.common.CommonCode

internal suspend fun AttendeeViewModel.loadPageCoroutine(): Boolean {
    val response = loadDate()
    if (response != null && response.code == CommonCode.NONE) {
        val list = response.attendees
        val page = response.page
        mergeAttendees(list, page.pageNumber == 1)
        val attendeeListSize = shareState.attendees.size
        if (page.total > attendeeListSize && list.size >= page.pageSize) {
            attendeeRequest.page.pageNumber = response.page.pageNumber + 1
        } else {
            // 不需要在加载下一页了.
            attendeeRequest.page.pageNumber = response.page.pageNumber + 1
        }
        return true
    } else {
        // 加载失败. 页码先不变化
        return false
    }
}
