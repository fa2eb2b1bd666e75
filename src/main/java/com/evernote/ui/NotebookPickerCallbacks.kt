package com.evernote.ui

/** What the notebook picker list reports to its screen. */
interface NotebookPickerCallbacks {
    /** The selected notebook changed (null: nothing selected). */
    fun onSelectionChanged(item: NotebookItem?)
}
