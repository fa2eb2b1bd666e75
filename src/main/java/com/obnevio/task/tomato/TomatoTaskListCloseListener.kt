package com.obnevio.task.tomato

import android.view.View

/**
 * Closes the focus task chooser without choosing a task.
 */
internal class TomatoTaskListCloseListener(private val activity: TomatoTaskListActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.finish()
    }
}
