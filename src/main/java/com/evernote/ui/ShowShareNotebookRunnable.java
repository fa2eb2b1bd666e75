/*
 * Tracks an internal show event for the share-notebook dialog, then asks the note list fragment to
 * show dialog 2114.
 */
package com.evernote.ui;

import com.evernote.client.tracker.Tracker;

class ShowShareNotebookRunnable implements Runnable {
    final NoteListFragment fragment;

    ShowShareNotebookRunnable(NoteListFragment notelistfragment) {
        fragment = notelistfragment;
    }

    @Override
    public void run() {
        Tracker.trackEventWithValue("internal_android_show", "NotebookFragment-FDShareNotebookDialog", "", 0L);
        fragment.showDialog(2114);
    }
}
