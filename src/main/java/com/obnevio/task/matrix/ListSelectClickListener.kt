/*
 * On click, opens TaskListActivity for the current task list guid and title. It starts through
 * listLauncher, so the result goes to the callback that launcher was registered with.
 */
package com.obnevio.task.matrix

import android.view.View
import app.util2.Utils
import com.evernote.task.ui.activity.TaskListActivity

/**
 * 四象限列表筛选点击
 */
class ListSelectClickListener(private val fragment: MatrixFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        Utils.trackEventWithPriority("priority", "priority_page", "sort_by_list", -1)
        val intent = TaskListActivity.newIntentWithAllOptions(
            fragment.requireContext(),
            fragment.viewModel.taskListGuid, fragment.viewModel.taskListTitle,
            true, false, true
        )
        fragment.listLauncher.launch(intent)

        Utils.trackEventWithPriority("priority", "list_select_show", "", -1)
    }
}
