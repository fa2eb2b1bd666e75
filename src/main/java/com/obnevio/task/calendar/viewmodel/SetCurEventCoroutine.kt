/*
 * Posts newEvent to eventLiveData through postValue instead of assigning value directly.
 */
package com.obnevio.task.calendar.viewmodel

import com.obnevio.task.calendar.common.ScheduleEvent

internal suspend fun setCurEventCoroutine(viewModel: EventViewModel, newEvent: ScheduleEvent) {
    viewModel.eventLiveData.postValue(newEvent)
}
