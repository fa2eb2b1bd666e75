/*
 * Forwards each year and month it receives to DatePickCalendarView.showMonthTitle and does nothing
 * else.
 */
package com.obnevio.task.calendar.view

/**
 * 将年月转交给 DatePickCalendarView 显示
 */
class MonthChangeAction(private val calendarView: DatePickCalendarView) : ((Int, Int) -> Unit) {

    override fun invoke(year: Int, month: Int) {
        calendarView.showMonthTitle(year, month)
    }
}
