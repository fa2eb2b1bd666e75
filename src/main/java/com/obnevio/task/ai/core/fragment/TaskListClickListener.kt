/*
 * Records a list switch event and opens the task list screen for the current list's guid and
 * title. It launches through the dialog's result launcher, so the screen's outcome is delivered
 * back to that launcher's callback.
 */
package com.obnevio.task.ai.core.fragment

import android.view.View
import com.evernote.payment.CommonTypeConverters
import com.evernote.task.ui.activity.TaskListActivity

internal class TaskListClickListener(private val fragment: TaskAIDialogFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        CommonTypeConverters.trackEvent(fragment.readEventPrefix(), "list_shift", "")
        val intent = TaskListActivity.newIntentWithCreateOptions(
            fragment.context,
            fragment.readTaskListGuid(),
            fragment.readTaskListTitle(),
            true,
            false
        )
        fragment.readResultLauncher().launch(intent)
    }
}
