package com.evernote.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Updates the note list title when a notebook is renamed, but only while the fragment is resumed.
 */
class NoteListRenameReceiver extends BroadcastReceiver {

    final NoteListFragment fragment;

    NoteListRenameReceiver(NoteListFragment fragment_) {
    	fragment = fragment_;
    }
	
	@Override
	public void onReceive(Context context, Intent intent) {
        if (fragment.isResumed()) {
            String name = intent.getStringExtra ("notebook_new_name");

            String guid = intent.getStringExtra ("notebook_guid");
            // TextUtils.equals treats two nulls as equal.
            if (TextUtils.equals(guid, fragment.notebookGuid)) {
                // The new name is stored only for this list's notebook. It may be null if the
                // extra is missing.
                fragment.name = name;
                NoteListFragment.updateNotebookName(fragment, fragment.name, fragment.hasPendingDrop);
            }
        }
	}
}
