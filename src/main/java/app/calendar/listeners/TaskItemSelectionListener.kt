/*
 * Callback told when a CalendarItem becomes selected or deselected.
 */
package app.calendar.listeners

import com.obnevio.task.calendar.common.CalendarItem

interface TaskItemSelectionListener {
    fun onTaskItemSelected(taskItem: CalendarItem, selected: Boolean)
}
