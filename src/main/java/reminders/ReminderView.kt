package reminders

/**
 * The reminder list screen as its loader sees it: a loaded cursor of reminder notes (with how many
 * are shown and how many exist), or none.
 */
interface ReminderView {
    fun onCursorLoaded(notelist: Any?, shownCount: Int, allCount: Int)

    fun onLoadEmpty()

    fun showEmptyList(count: Int)

    fun refreshToolbarState()
}
