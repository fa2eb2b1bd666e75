/*
 * Confirmation handler that closes dialog 2103 and deletes the fragment's multi-selected notes
 * through VelviTraRepository, with the result handled by a DeleteNotesObserver.
 */
package com.evernote.ui;

import android.content.DialogInterface;

import com.obnevio.velvitra.dbhelperwrapper.VelviTraRepository;

import java.util.HashMap;

/**
 * Confirming deletes the selected velvitra notes after removing dialog 2103.
 */
class VelvitraDialogConfirmListener implements DialogInterface.OnClickListener {
	VelvitraDialogConfirmListener(final NoteListFragment fragment) {
		super();
		this.fragment = fragment;
	}

	final NoteListFragment fragment;

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		this.fragment.betterRemoveDialog(2103);
		// The selection is copied into a new HashMap, so later changes to multiSelectedNotes do
		// not change which notes this delete removes.
		VelviTraRepository.INSTANCE.deleteNotes(new HashMap<>(this.fragment.multiSelectedNotes)).subscribe(new DeleteNotesObserver(this.fragment, new HashMap<>(), new HashMap<>()));
	}
}
