/*
 * Suspending refresh for the attendee list that turns the swipe spinner on, suspends until the
 * view model's refreshData returns, then turns the spinner off.
 */
package com.obnevio.task.calendar

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.obnevio.evertask.R

class AttendeeRefreshDataCoroutine(private val attendeeActivity: EventAttendeeActivity) {

    suspend operator fun invoke() {
        attendeeActivity.apply {
            findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = true
            accessViewModel().refreshData()

            findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
        }
    }
}
