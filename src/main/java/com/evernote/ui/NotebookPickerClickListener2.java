package com.evernote.ui;

import android.view.View;

/**
 * Click listener for a notebook row in the picker. It reports the bound guid with a null first
 * argument.
 */
class NotebookPickerClickListener2 implements View.OnClickListener {
    final NotebookPickerFragment.NotebookViewHolder holder;
    final String guid;

    NotebookPickerClickListener2(NotebookPickerFragment.NotebookViewHolder holder, String notebook) {
        this.holder = holder;
        this.guid = notebook;
    }

    @Override
    public void onClick(View v) {
        // The guid is captured when the listener is built, so rebind a new listener if the row's
        // notebook changes.
        holder.fragment.onNotebookClicked(null, guid);
    }
}
