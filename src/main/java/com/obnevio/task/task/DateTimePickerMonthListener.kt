/*
 * Year-click handler that opens a YearMonthPickerDialog at the clicked year and month. On a pick,
 * it moves the calendar view, the activity's Calendar and the date text to that month.
 */
package com.obnevio.task.task

import com.obnevio.evertask.R
import com.obnevio.task.calendar.view.DatePickCalendarView
import app.datepicker.dialog.YearMonthPickerDialog
import java.util.Calendar

/**
 * desc : 时间选择器
 */
class DateTimePickerMonthListener(
    private val activity: DateTimePickerActivity,
    private val calendar: Calendar
) : DatePickCalendarView.OnYearClickListener {

    override fun onYearClick(year: Int, month: Int) {
        YearMonthPickerDialog(activity) { pickedYear, pickedMonth ->
            val day = if (pickedYear == calendar.get(Calendar.YEAR) && pickedMonth == calendar.get(Calendar.MONTH)) {
                calendar.get(Calendar.DATE)
            } else 1
            activity.apply {
                findViewById<DatePickCalendarView>(R.id.calendarView).setCurrentDate(pickedYear, pickedMonth, day)
                DateTimePickerActivity.getActivityCalendar(activity).set(pickedYear, pickedMonth, day)
                // setDateText reads the Calendar after the set, so the text matches the stored
                // date.
                val act = DateTimePickerActivity.getActivityCalendar(activity)
                DateTimePickerActivity.setDateText(activity, act.timeInMillis)
            }
        }.show(year, month)
    }

}
