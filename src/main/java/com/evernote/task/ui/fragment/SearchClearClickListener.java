/*
 * Empties the search field; the fragment's text watcher then searches with an empty query and
 * hides this clear button.
 */
package com.evernote.task.ui.fragment;

import android.view.View;

class SearchClearClickListener implements View.OnClickListener {
    final TaskNoteSearchFragment fragment;

    SearchClearClickListener(TaskNoteSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.searchEditText.setText("");
    }
}
