/*
 * Forwards each emitted event to the setting activity's bindEvent, passing the activity as its
 * first argument.
 */
package com.obnevio.task.calendar

import androidx.lifecycle.Observer
import com.obnevio.task.calendar.common.ScheduleEvent

class EventSettingEventObserver (private val settingActivity: EventSettingActivity) : Observer<ScheduleEvent> {
    override fun onChanged(event: ScheduleEvent) {
        settingActivity.bindEvent(settingActivity, event)
    }
}
