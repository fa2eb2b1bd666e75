/*
 * Tracks a finish event, then commits the setup result and closes the activity. When whereFrom is
 * 1 or repeats are locked, and a repeat style is set, the commit first waits on a repeat-task
 * paywall check.
 */
package com.obnevio.task.task

import android.view.View
import com.evernote.client.tracker.Tracker
import com.evernote.task.paywall.TaskPayWallHelper

/**
 * 完成监听器
 */
internal class FinishClickListener(private val activity: TaskSetUpActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Throws if dao is null, before anything is tracked or committed.
        activity.dao!!
        Tracker.trackEvent("task", "time_panel", "finish", null)
        val whereFrom = activity.whereFrom
        if ((whereFrom == 1 || activity.repeatLocked) && activity.taskRule.repeatStyle != 0) {
            TaskPayWallHelper.getInstance().checkRepeatTaskPayWall(activity, object : TaskPayWallHelper.PayWallCallback {
                override fun onResult(success: Boolean) {
                    // Commits and closes only on a false result; a true result leaves the screen
                    // open.
                    if (!success) {
                        activity.commitResult()
                        activity.finish()
                    }
                }
            })
        } else {
            activity.commitResult()
            activity.finish()
        }
    }
}
