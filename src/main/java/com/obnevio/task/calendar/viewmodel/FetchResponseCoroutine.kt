/*
 * Suspending wrapper that returns loadDate's result, possibly null, and adds no handling of its
 * own.
 */
package com.obnevio.task.calendar.viewmodel

import com.obnevio.task.calendar.common.ScheduleAttendeeResponse

internal suspend fun AttendeeViewModel.fetchResponseCoroutine(): ScheduleAttendeeResponse? {
    return loadDate()
}
