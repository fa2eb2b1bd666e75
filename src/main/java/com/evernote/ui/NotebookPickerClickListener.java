/*
 * Click handler that tells the notebook picker fragment to switch accounts.
 */
package com.evernote.ui;

import android.view.View;

class NotebookPickerClickListener implements View.OnClickListener {
    final NotebookPickerFragment fragment;

    NotebookPickerClickListener(NotebookPickerFragment notebookpickerfragment) {
        fragment = notebookpickerfragment;
    }

    @Override
    public void onClick(View view) {
        fragment.switchAccount();
    }
}
