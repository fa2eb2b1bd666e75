/*
 * Dialog button handler that removes the held task through the fragment's month view model, then
 * tracks a task_delete event under the current calendar view name.
 */
package com.obnevio.task.calendar.month

import android.content.DialogInterface
import com.evernote.client.tracker.Tracker
import com.evernote.task.model.Task

internal class TaskDeleteClickListener(private val fragment: MonthFragment, position: Int, private val task: Task) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        fragment.monthViewModel.removeTask(task)
        Tracker.trackEvent(fragment.calendarViewModel.getCalendarViewName(), "task_list", "task_delete", null)
    }
}
