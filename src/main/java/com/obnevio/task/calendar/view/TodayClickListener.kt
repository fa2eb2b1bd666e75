/*
 * On click, passes a year and month to yearClickListener: those of the shared selected day, or
 * those of calendarView.calendar when no day is selected.
 */
package com.obnevio.task.calendar.view

import android.view.View
import java.util.Calendar

/**
 * 回调选中日期（无则当前日期）的年月
 */
class TodayClickListener(
        private val calendarView: DatePickCalendarView) : View.OnClickListener {

    override fun onClick(v: View?) {
        val selectedDay = DatePickCalendarView.selectedDay
        val year = selectedDay?.year
                ?: calendarView.calendar.get(Calendar.YEAR)
        // Calendar.MONTH counts January as 0.
        val month = selectedDay?.month
                ?: calendarView.calendar.get(Calendar.MONTH)
        calendarView.yearClickListener?.onYearClick(
                year,
                month)
    }
}
