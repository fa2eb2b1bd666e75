package com.evernote.ui.note;

import functional.NoArgCallback;

/**
 * Requests a note sync. It returns an empty string rather than null.
 */
public final class CeNoteActionCallable implements NoArgCallback {
    public CeNoteActionCallable(CeNoteFragment CeNoteFragment) {
        fragment = CeNoteFragment;
    }

    @Override
    public final Object invoke() {
        CeNoteFragment.requestNoteSync(fragment);
        return "";
    }

    public final CeNoteFragment fragment;
}
