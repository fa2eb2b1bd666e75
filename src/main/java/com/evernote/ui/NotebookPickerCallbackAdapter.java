package com.evernote.ui;

/**
 * Callbacks for the notebook list; it only keeps the adapter.
 */
class NotebookPickerCallbackAdapter implements NotebookPickerCallbacks {
    final NotebookPickerFragment.NotebookListAdapter picker;

    NotebookPickerCallbackAdapter(NotebookPickerFragment.NotebookListAdapter listadapter) {
        picker = listadapter;
    }
}
