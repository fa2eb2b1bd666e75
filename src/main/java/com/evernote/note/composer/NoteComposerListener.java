/*
 * Callback told which NoteComposer.Mode a note was composed in.
 */
package com.evernote.note.composer;

public interface NoteComposerListener
{
	void onNoteComposed(NoteComposer.Mode mode);
}
