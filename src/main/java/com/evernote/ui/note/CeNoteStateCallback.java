/*
 * Takes a Boolean, stores it in the fragment's hasPendingChanges, redraws the title, and returns
 * an empty string as its result.
 */
package com.evernote.ui.note;

import kotlin.jvm.functions.Function1;
public final class CeNoteStateCallback implements Function1 {
    public CeNoteStateCallback(CeNoteFragment CeNoteFragment) {
        fragment = CeNoteFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        // An argument that is not a Boolean throws ClassCastException here.
        Boolean boolean1 = (Boolean) obj;
        CeNoteFragment CeNoteFragment = fragment;
        CeNoteFragment.hasPendingChanges = boolean1;
        CeNoteFragment.refreshTitle();
        return "";
    }

    public final CeNoteFragment fragment;
}
