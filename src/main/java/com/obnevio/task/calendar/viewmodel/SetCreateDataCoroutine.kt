/*
 * Readies the view model for creating an event by setting a new RecurrenceRule and then a copy of
 * the given event.
 */
package com.obnevio.task.calendar.viewmodel

import com.obnevio.task.calendar.common.RecurrenceRule
import com.obnevio.task.calendar.common.ScheduleEvent

internal suspend fun setCreateDataCoroutine(viewModel: EventViewModel, event: ScheduleEvent) {
    viewModel.ruleLiveData.value = RecurrenceRule()
    viewModel.eventLiveData.value = event.copy()
}
