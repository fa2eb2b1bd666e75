/*
 * Handles cancellation of the note-open progress dialog. It finishes the activity only while the
 * note has not loaded yet; after loading, cancelling just closes the dialog.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class NoteOpenCancelListener implements DialogInterface.OnCancelListener {
	NoteOpenCancelListener(final NewNoteFragment fragment) {
		super();
		this.fragment = fragment;
	}

	final NewNoteFragment fragment;

	@Override
	public void onCancel(final DialogInterface dialog) {
		NewNoteFragment.LOG.debug("DLG_NOTE_OPEN_PROGRESS::onCancel", null);
		if (!this.fragment.noteLoaded) {
			this.fragment.finishActivity();
		}
	}
}
