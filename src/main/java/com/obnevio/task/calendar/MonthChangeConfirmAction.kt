/*
 * Handles a confirmed month pick by jumping the calendar to day 1 of that year and month, then
 * tracking the change.
 */
package com.obnevio.task.calendar

import com.evernote.client.tracker.Tracker

internal class MonthChangeConfirmAction(private val fragment: CalendarFragment) : (Int, Int) -> Unit {
    override fun invoke(y: Int, m: Int) {
        fragment.jumpToDate(year = y, month = m, date = 1)
        Tracker.trackEvent(
            fragment.trackerScreen,
            "date",
            "change_month_confirm",
            null
        )
    }
}
