/*
 * Shows the detail fragment's deleteMenu on click; the field is read at click time, so it must be
 * set by then.
 */
package com.evernote.task.ui.fragment;

import android.view.View;

class DeleteMenuClickListener implements View.OnClickListener {
    final TaskDetailFragment fragment;

    DeleteMenuClickListener(TaskDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.fragment.deleteMenu.show();
    }
}
