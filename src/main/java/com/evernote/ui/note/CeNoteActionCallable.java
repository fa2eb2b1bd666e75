package com.evernote.ui.note;

import kotlin.jvm.functions.Function0;
/**
 * Requests a note sync. It returns an empty string rather than null.
 */
public final class CeNoteActionCallable implements Function0 {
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
