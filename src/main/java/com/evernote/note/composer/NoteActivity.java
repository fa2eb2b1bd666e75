package com.evernote.note.composer;

/**
 * The note composer opened from the notes home; on a tablet in landscape the home shows the note in its own pane instead.
 */
public class NoteActivity extends NewNoteActivity {
}
