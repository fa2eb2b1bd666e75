/*
 * Swipe-to-refresh callback that hands each pull gesture to the activity's static fetchAttendees
 * for this activity.
 */
package com.obnevio.task.calendar

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class AttendeeRefreshListener(private val attendeeActivity: EventAttendeeActivity) :
    SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        EventAttendeeActivity.fetchAttendees(attendeeActivity)
    }
}
