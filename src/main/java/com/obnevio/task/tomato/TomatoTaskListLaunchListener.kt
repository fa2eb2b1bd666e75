package com.obnevio.task.tomato

import android.view.View
import com.evernote.task.ui.activity.TaskListActivity

/**
 * Opens the task-list picker from the focus task chooser; the chosen list comes back through the
 * activity's result launcher.
 */
internal class TomatoTaskListLaunchListener(private val activity: TomatoTaskListActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val intent = TaskListActivity.newIntentWithCreateOptions(
            activity, activity.selectedListGuid, activity.selectedListTitle, false, false
        )
        activity.resultLauncher.launch(intent)
    }
}
