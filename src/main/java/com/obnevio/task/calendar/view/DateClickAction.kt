/*
 * Called with a year, month and day, it reports a day to the CalendarView click listener with
 * selected set to false. It prefers the shared CalendarDateHelper.selectedDay over the passed
 * date.
 */
package com.obnevio.task.calendar.view

import com.obnevio.task.calendar.common.CalendarDateHelper
import com.obnevio.task.calendar.common.DayItem

/**
 * 通知日期选择监听，无选中日期时使用传入的日期
 */
class DateClickAction(
        private val calendarView: CalendarView
) : ((Int, Int, Int) -> Unit) {

    override fun invoke(year: Int, month: Int, day: Int) {
        val date: DayItem = CalendarDateHelper.selectedDay ?: DayItem(
                year,
                month,
                day
        )

        calendarView.onCellClickListener?.onDaySelected(date, false)
    }
}
