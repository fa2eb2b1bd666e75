/*
 * Handles day picks in the date-pick calendar. A selected day becomes the shared
 * DatePickCalendarView.selectedDay and is passed to selectListener. The month pager is redrawn
 * after every call, whether the day is selected or not.
 */
package com.obnevio.task.calendar.view

import com.obnevio.task.calendar.common.DayItem
import app.calendar.listeners.DayItemSelectionListener

/**
 * 选择日期面板的日期监听
 */
class DatePickDayListener(
        private val calendarView: DatePickCalendarView
) : DayItemSelectionListener {

    override fun onDaySelected(dayItem: DayItem, selected: Boolean) {
        if (selected) {
            DatePickCalendarView.selectedDay = dayItem
            calendarView.selectListener?.onDateSelected(dayItem)
            // A curMonth of 1 pages forward one month and -1 pages back; any other value stays on
            // the current page. The back step is skipped at page 0, so the pager index never goes
            // negative.
            if (dayItem.curMonth == 1) {
                calendarView.monthViewPager.apply { setCurrentItem(currentItem + 1, true) }
            } else if (dayItem.curMonth == -1) {
                calendarView.monthViewPager.apply {
                    val currentPosition = currentItem - 1
                    if (currentPosition >= 0) {
                        setCurrentItem(currentPosition, true)
                    }
                }
            }
        }
        calendarView.monthViewPager.refreshAllViews()
    }
}
