/*
 * Typed twin of the untyped state callback: it stores the Boolean in hasPendingChanges, refreshes
 * the title, and returns null instead of an empty string.
 */
package com.evernote.ui.note;

import kotlin.jvm.functions.Function1;
public final class CeNoteStateNullCallback implements Function1<Boolean, String> {
    public CeNoteStateNullCallback(CeNoteFragment CeNoteFragment) {
        fragment = CeNoteFragment;
    }

    @Override
    public final String invoke(Boolean boolean1) {
        CeNoteFragment CeNoteFragment = fragment;
        CeNoteFragment.hasPendingChanges = boolean1;
        CeNoteFragment.refreshTitle();
        return null;
    }

    public final CeNoteFragment fragment;
}
