/*
 * Any button on this dialog removes the fragment's dialog with id 2103; the which argument is
 * ignored.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class RemoveDialogClickListener implements DialogInterface.OnClickListener {
    final NoteListFragment fragment;

    RemoveDialogClickListener(NoteListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.fragment.betterRemoveDialog(2103);
    }
}
