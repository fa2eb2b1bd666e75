package com.evernote.task.ui.fragment

import android.view.View
import com.evernote.client.tracker.Tracker
import com.obnevio.evertask.R
import com.obnevio.task.TaskActivity

/**
 * Overdue badge of the task home: opens the list of expired tasks.
 */
internal class ExpiredTaskClickListener(private val fragment: TaskHomeFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        Tracker.trackEvent("homepage", "reminder_click", "reminder_click", null)
        TaskActivity.start(fragment.context, fragment.getString(R.string.task_expired), "expired_task_id")
    }
}
