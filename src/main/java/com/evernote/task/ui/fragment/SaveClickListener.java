/*
 * Click handler that hands the whole save-and-close job to TaskDetailFragment.saveAndFinish.
 */
package com.evernote.task.ui.fragment;

import android.view.View;

class SaveClickListener implements View.OnClickListener {
    final TaskDetailFragment fragment;

    SaveClickListener(TaskDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.fragment.saveAndFinish();
    }
}
