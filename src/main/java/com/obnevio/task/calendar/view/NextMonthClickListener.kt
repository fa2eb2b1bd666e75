/*
 * On each click, moves the date-pick month pager one page forward with smooth scrolling.
 */
package com.obnevio.task.calendar.view

import android.view.View

class NextMonthClickListener(
        private val calendarView: DatePickCalendarView) : View.OnClickListener {
    override fun onClick(v: View?) {
        calendarView.monthViewPager.apply {
            setCurrentItem(currentItem + 1, true)
        }
    }
}
