package com.evernote.ui.note;

import kotlin.jvm.functions.Function0;
/**
 * Starts loading the note (CeNoteFragment.requestNoteLoad). It returns an empty string rather
 * than null.
 */
public final class CeNoteActionCallable implements Function0 {
    public CeNoteActionCallable(CeNoteFragment CeNoteFragment) {
        fragment = CeNoteFragment;
    }

    @Override
    public final Object invoke() {
        CeNoteFragment.requestNoteLoad(fragment);
        return "";
    }

    public final CeNoteFragment fragment;
}
