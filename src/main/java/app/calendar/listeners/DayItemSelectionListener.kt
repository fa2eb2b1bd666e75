/*
 * Callback told when a DayItem becomes selected or deselected.
 */
package app.calendar.listeners

import com.obnevio.task.calendar.common.DayItem

interface DayItemSelectionListener {
    fun onDaySelected(dayItem: DayItem, selected: Boolean)
}
