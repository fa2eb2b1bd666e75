/*
 * Handles the schedule page's popup menu. It dismisses the activity's menu first, and for the
 * delete item it records a tracking event and starts the activity's delete continuation in its
 * lifecycle scope.
 */
package com.obnevio.task.calendar

import android.view.MenuItem
import android.widget.PopupMenu
import androidx.lifecycle.lifecycleScope
import com.evernote.client.tracker.Tracker
import com.obnevio.evertask.R
import kotlinx.coroutines.launch

internal class ScheduleMenuClickListener(private val activity: EventDetailActivity) : PopupMenu.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        activity.menuOf.dismiss()
        when (item.itemId) {
            R.id.delete_schedule -> {
                // runCatching only catches exceptions thrown while tracking or launching; failures
                // inside the launched coroutine go to the scope's own error handling.
                runCatching {
                    Tracker.trackEvent("schedule_page", "delete_schedule", "finish", null)
                    activity.lifecycleScope.launch { activity.deleteEventContinuation() }
                }
            }
        }
        // Returns true for every item, so the click counts as handled even when no branch matches.
        return true
    }
}
