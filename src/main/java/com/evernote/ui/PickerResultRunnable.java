/*
 * Builds the picker's result for the note at a list position and returns it to the caller. It
 * reads the linked notebook guid, the note guid and the note's resource URIs from the adapter. The
 * finish is posted to the main handler, and that posted step does nothing if the fragment has
 * detached.
 */
package com.evernote.ui;

import android.content.Intent;
import android.net.Uri;

class PickerResultRunnable implements Runnable {
	PickerResultRunnable(final NoteListPickerFragment fragment, final int position) {
		super();
		this.fragment = fragment;
		this.position = position;
	}

	final NoteListPickerFragment fragment;
	final int position;

	@Override
	public void run() {
		final var result = new Intent();
		result.putExtra("LINKED_NOTEBOOK_GUID", this.fragment.noteListAdapter.getLinkedNotebookGuid(this.position));
		final var noteGuid = this.fragment.noteListAdapter.getGuid(this.position);
		result.putExtra("note_guid", noteGuid);
		final var mediaUris = this.fragment.noteListAdapter.getResourceUris(this.position, null);
		var uri = (Uri) null;
		if (mediaUris != null && mediaUris.size() > 0) {
			uri = Uri.withAppendedPath(mediaUris.get(0), "data");
			result.setDataAndType(uri, "image/*");
			result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		NoteListPickerFragment.LOGGER.debug("picker giving guid: " + noteGuid + ", resource uri: " + uri, null);
		// Setting the result and finishing happen on the main handler, after an attachment check,
		// so a detached fragment returns nothing.
		this.fragment.mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!fragment.isAttachedToActivity()) {
					return;
				}
				// -1 is Activity.RESULT_OK.
				fragment.mActivity.setResult(-1, result);
				fragment.mActivity.finish();
			}
		});
	}
}
