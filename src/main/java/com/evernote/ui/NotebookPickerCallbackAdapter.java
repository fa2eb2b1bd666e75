package com.evernote.ui;

/**
 * Connects the notebook list to the picker screen: a selection shows the choose/move button.
 */
class NotebookPickerCallbackAdapter implements NotebookPickerCallbacks {
    final NotebookPickerFragment picker;

    NotebookPickerCallbackAdapter(NotebookPickerFragment fragment) {
        picker = fragment;
    }

    @Override
    public void onSelectionChanged(NotebookItem item) {
        picker.onNotebookSelectionChanged(item);
    }
}
