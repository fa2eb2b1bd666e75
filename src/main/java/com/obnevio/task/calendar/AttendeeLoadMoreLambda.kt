/*
 * Load-more callback for the attendee list that returns early without network. Otherwise it stops
 * the swipe spinner and asks the view model to load more data.
 */
package com.obnevio.task.calendar

import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.obnevio.evertask.R
import com.obnevio.task.calendar.helper.ScheduleOperationHelper
import kotlinx.coroutines.launch

class AttendeeLoadMoreLambda(private val attendeeActivity: EventAttendeeActivity) : () -> Unit {
    override fun invoke() {
        // if no network, abort load more
        if (!ScheduleOperationHelper.instance.checkNetwork(false)) return

        // The job runs in the activity's lifecycle scope, so it is cancelled when the activity is
        // destroyed.
        attendeeActivity.lifecycleScope.launch {
            attendeeActivity.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
            attendeeActivity.accessViewModel().loadMoreData()
        }
    }
}
