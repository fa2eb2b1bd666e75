package com.evernote.ui;

import android.view.View;

/**
 * Click on the "remove from space" footer of the picker: the notebook is moved out of its space,
 * so the result carries no workspace guid.
 */
class NotebookPickerClickListener2 implements View.OnClickListener {
    final NotebookPickerFragment fragment;
    final String spaceName;

    NotebookPickerClickListener2(NotebookPickerFragment fragment, String spaceName) {
        this.fragment = fragment;
        this.spaceName = spaceName;
    }

    @Override
    public void onClick(View v) {
        fragment.removeFromWorkSpace(spaceName);
    }
}
