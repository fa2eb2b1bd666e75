/*
 * Cancelling the dialog this listener is attached to sets the fragment's hideHelp flag; it does
 * nothing else with the dialog.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class NewNoteCancelListener2 implements DialogInterface.OnCancelListener {
    final NewNoteFragment fragment;

    NewNoteCancelListener2(NewNoteFragment NewNoteFragment) {
        this.fragment = NewNoteFragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        fragment.hideHelp = true;
    }
}
