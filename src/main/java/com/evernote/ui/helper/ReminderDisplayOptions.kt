/*
 * Reminder list sort order and visibility flags; the defaults sort by notebook and hide both.
 */
package com.evernote.ui.helper

data class ReminderDisplayOptions(
    val sort: NoteListCursor.SortCriteria = NoteListCursor.SortCriteria.BY_REMINDER_NOTEBOOK,
    val showUpcoming: Boolean = false,
    val showCompleted: Boolean = false
)
