/*
 * Once handwriting is added to the editor, saves the draft using the keepDraft flag and callback
 * of the enclosing InsertAndSaveTask. It closes that task's recorder only when closeAfter is set.
 */
package com.evernote.ui;

import com.evernote.note.composer.richtext.RichTextComposer;

class HandwritingSaveCallback implements RichTextComposer.HandwritingAddedListener {
	HandwritingSaveCallback(final NewNoteFragment.InsertAndSaveTask outer) {
		super();
		this.outer = outer;
	}

	final NewNoteFragment.InsertAndSaveTask outer;

	@Override
	public void onHandwritingAdded(boolean isPlaceholderImage){
		NewNoteFragment.LOG.debug("Handwriting added to editor, saving now ...", null);
		this.outer.fragment.saveDraft(false, this.outer.keepDraft, this.outer.callback);
		if (this.outer.closeAfter) {
			// The close comes after saveDraft has been called.
			this.outer.recorder.close();
		}
	}
}
