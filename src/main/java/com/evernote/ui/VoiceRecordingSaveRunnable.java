/*
 * Once a voice recording is in the editor, saves the draft with the enclosing InsertAndSaveTask's
 * settings and closes its recorder only when closeAfter is set.
 */
package com.evernote.ui;

class VoiceRecordingSaveRunnable implements Runnable {
	VoiceRecordingSaveRunnable(final NewNoteFragment.InsertAndSaveTask outer) {
		super();
		this.outer = outer;
	}

	final NewNoteFragment.InsertAndSaveTask outer;
	
	@Override
	public void run() {
		NewNoteFragment.LOG.debug("Voice recording added to editor, saving now .. ", null);
		this.outer.fragment.saveDraft(false, this.outer.keepDraft, this.outer.callback);
		if (this.outer.closeAfter) {
			this.outer.recorder.close();
		}
	}
}
