/*
 * Runs when the CalendarView month changes by sliding. It reports the selected day, or the passed
 * date when none is selected, to the click listener as not selected. It then refreshes the pagers
 * and logs a tracking event.
 */
package com.obnevio.task.calendar.view

import com.evernote.client.tracker.Tracker
import com.obnevio.task.calendar.common.CalendarDateHelper
import com.obnevio.task.calendar.common.DayItem

/**
 * CalendarView 滑动月份
 */
class MonthSlideAction(
        private val calendarView: CalendarView
) : ((Int, Int, Int) -> Unit) {

    override fun invoke(year: Int, month: Int, day: Int) {
        val date: DayItem = CalendarDateHelper.selectedDay ?: DayItem(
                year,
                month,
                day
        )

        calendarView.onCellClickListener?.onDaySelected(date, false)
        calendarView.refreshPagers()
        // A viewMode of 0 logs under the calendar_view category; any other value logs under
        // calendar_month.
        if (calendarView.calendarConfig.viewMode == 0) {
            Tracker.trackEvent("calendar_view", "date", "slide_month", null)
        } else {
            Tracker.trackEvent("calendar_month", "date", "slide_month", null)
        }
    }
}
