/*
 * On each click, moves the date-pick month pager one page back with smooth scrolling. At page 0
 * the click does nothing, so the index never goes below 0.
 */
package com.obnevio.task.calendar.view

import android.view.View

class PrevMonthClickListener(
        private val calendarView: DatePickCalendarView) : View.OnClickListener {
    override fun onClick(v: View?) {
        calendarView.monthViewPager.apply {
            val currentPosition = currentItem - 1
            if (currentPosition >= 0) {
                setCurrentItem(currentPosition, true)
            }
        }
    }
}
