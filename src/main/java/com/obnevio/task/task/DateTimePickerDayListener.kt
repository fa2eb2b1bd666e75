/*
 * Calendar day handler that passes each picked day's timeInMills to
 * DateTimePickerActivity.setDateText, then sets year, month and day on the activity's Calendar.
 */
package com.obnevio.task.task

import com.obnevio.task.calendar.common.DayItem
import com.obnevio.task.calendar.view.DatePickCalendarView

/**
 * desc : 时间选择器
 */
class DateTimePickerDayListener(
    private val activity: DateTimePickerActivity
) : DatePickCalendarView.OnDateSelectedListener {

    override fun onDateSelected(item: DayItem) {
        activity.apply {
            DateTimePickerActivity.setDateText(activity, item.timeInMills)
            // Only the date fields are set here, so any hour and minute already on that Calendar
            // stay as they were.
            DateTimePickerActivity.getActivityCalendar(activity).set(item.year, item.month, item.day)
        }
    }

}
