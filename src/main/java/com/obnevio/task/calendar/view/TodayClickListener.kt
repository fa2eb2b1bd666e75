package com.obnevio.task.calendar.view

import android.view.View
import java.util.Calendar

/**
 * 回调选中日期（无则当前日期）的年月
 */
class TodayClickListener(
        private val calendarView: DatePickCalendarView) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Uses the stored selection if there is one, otherwise the view's calendar. The month
        // follows whatever numbering each source uses; Calendar.MONTH is zero-based.
        val selectedDay = DatePickCalendarView.getSelectedDay()
        val year = selectedDay?.year
                ?: DatePickCalendarView.getCalendar(calendarView).get(Calendar.YEAR)
        val month = selectedDay?.month
                ?: DatePickCalendarView.getCalendar(calendarView).get(Calendar.MONTH)
        DatePickCalendarView.getYearClickListener(calendarView)?.onYearClick(
                year,
                month)
    }
}
