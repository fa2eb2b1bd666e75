/*
 * Reads the event passed under the EVENT_ITEM extra. Only when it is present does it initialise
 * the setting view model with that event and the given rule, which may be null.
 */
package com.obnevio.task.calendar

import com.obnevio.task.calendar.common.RecurrenceRule
import com.obnevio.task.calendar.common.ScheduleEvent

class EventSettingInitDataCoroutine(
    private val activity: EventSettingActivity,
    private val rule: RecurrenceRule?
) {
    suspend operator fun invoke() {
        activity.intent.getParcelableExtra<ScheduleEvent>("EVENT_ITEM")
            ?.also {
                val eventViewModel = EventSettingActivity.viewModelOf(activity)
                eventViewModel.initSettingData(it, rule)
            }
    }
}
