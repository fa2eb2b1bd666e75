/*
 * Click handler on the note list that starts the note composer for the notebook guid held by the
 * list's data source.
 */
package com.evernote.ui;

import android.content.Intent;
import android.view.View;

class NoteListClickListener implements View.OnClickListener {

    final NoteListFragment fragment;

    NoteListClickListener(NoteListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = NoteListFragment.createComposerIntent(
                this.fragment, this.fragment.dataSource.getNotebookGuid(), false);
        this.fragment.startActivity(intent);
    }
}
