/*
 * Dialog cancel handler that removes dialog 2135 from the note list fragment and then finishes the
 * fragment's activity.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class NoteListCancelListener implements DialogInterface.OnCancelListener {
	NoteListCancelListener(final NoteListFragment fragment) {
		super();
		this.fragment = fragment;
	}

	final NoteListFragment fragment;

	@Override
	public void onCancel(final DialogInterface dialog) {
		this.fragment.betterRemoveDialog(2135);
		this.fragment.finishActivity();
	}
}
