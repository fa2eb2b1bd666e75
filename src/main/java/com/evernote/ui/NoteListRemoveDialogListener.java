/*
 * Dialog button handler that, on any button, removes dialog 2135 from the note list fragment and
 * then finishes its activity.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class NoteListRemoveDialogListener implements DialogInterface.OnClickListener {
	NoteListRemoveDialogListener(final NoteListFragment fragment) {
		super();
		this.fragment = fragment;
	}

	final NoteListFragment fragment;

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		this.fragment.betterRemoveDialog(2135);
		this.fragment.finishActivity();
	}
}
