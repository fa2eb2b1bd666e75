/*
 * Rx Action that checks the fragment's resource limit. When the limit is reached, it shows dialog
 * 3430, clears the business-card flag and re-enables the composer; otherwise it does nothing.
 */
package com.evernote.ui;

import io.reactivex.functions.Action;

class NoteDialogTask implements Action {
    @Override
    public void run() throws Exception {
        if (fragment.isResourceLimitReached()) {
            fragment.betterShowDialog(3430);
            fragment.isBusinessCard = false;
            fragment.enableComposer();
        }
    }

    NoteDialogTask(NewNoteFragment fragment) {
        this.fragment = fragment;
    }

    final NewNoteFragment fragment;
}
