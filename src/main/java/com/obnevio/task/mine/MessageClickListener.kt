/*
 * Opens the message screen from the fragment's host activity on click and tracks a notification
 * click.
 */
package com.obnevio.task.mine

import android.view.View
import com.evernote.client.tracker.Tracker
import com.obnevio.mine.activity.MineMessageActivity

internal class MessageClickListener(
    private val fragment: TaskMineFragment
) : View.OnClickListener {
    override fun onClick(view: View) {
        // requireActivity throws if the fragment is not attached.
        MineMessageActivity.start(fragment.requireActivity())
        Tracker.trackEvent("my", "notification", "click", null)
    }
}
