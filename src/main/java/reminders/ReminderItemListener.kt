package reminders

import android.view.View

/**
 * What a row of the reminder list reports: its done box toggled, its date tapped, or the row
 * tapped (positions are the list's cursor positions).
 */
interface ReminderItemListener {
    fun onCheckedChange(view: View?, position: Int, isChecked: Boolean)

    fun onSetDate(view: View, position: Int)

    fun onItemClick(position: Int, view: View?)
}
