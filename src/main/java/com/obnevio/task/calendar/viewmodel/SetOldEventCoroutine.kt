/*
 * Assigns oldEvent to oldEventLiveData.value directly instead of posting it.
 */
package com.obnevio.task.calendar.viewmodel

import com.obnevio.task.calendar.common.ScheduleEvent

internal suspend fun setOldEventCoroutine(viewModel: EventViewModel, oldEvent: ScheduleEvent) {
    viewModel.oldEventLiveData.value = oldEvent
}
