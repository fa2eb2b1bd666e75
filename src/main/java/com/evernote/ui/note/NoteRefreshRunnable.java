package com.evernote.ui.note;

/**
 * Posted work that refreshes the title of the fragment owning the find-in-note control.
 */
class NoteRefreshRunnable implements Runnable {
	final CeNoteFragment.FindInNoteControl owner;

	NoteRefreshRunnable(CeNoteFragment.FindInNoteControl owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.fragment.refreshTitle();
	}
}
