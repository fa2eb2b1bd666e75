package com.evernote.ui.note;

import kotlin.jvm.functions.Function1;
/**
 * Does the same as CeNoteStateCallback, but returns null instead of an empty string.
 */
public final class CeNoteStateNullCallback implements Function1 {
    public CeNoteStateNullCallback(CeNoteFragment CeNoteFragment) {
        fragment = CeNoteFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        Boolean boolean1 = (Boolean) obj;
        CeNoteFragment CeNoteFragment = fragment;
        CeNoteFragment.hasPendingChanges = boolean1;
        CeNoteFragment.refreshTitle();
        return null;
    }

    public final CeNoteFragment fragment;
}
