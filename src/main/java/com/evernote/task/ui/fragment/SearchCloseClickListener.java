/*
 * Close button handler: it sets result code 0, the value of Activity.RESULT_CANCELED, with no
 * data, then closes the search screen.
 */
package com.evernote.task.ui.fragment;

import android.view.View;

class SearchCloseClickListener implements View.OnClickListener {
    final TaskNoteSearchFragment fragment;

    SearchCloseClickListener(TaskNoteSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        TaskNoteSearchFragment.deliverResult(fragment, 0, null);
        fragment.finishActivity();
    }
}
