/*
 * On cancel of its dialog, sets the fragment's hideHelp flag to true, with the same effect as
 * NewNoteCancelListener2.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class NewNoteDialogCancelListener implements DialogInterface.OnCancelListener {
    final NewNoteFragment fragment;

    NewNoteDialogCancelListener(NewNoteFragment NewNoteFragment) {
        this.fragment = NewNoteFragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        fragment.hideHelp = true;
    }
}
