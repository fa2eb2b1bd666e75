package com.evernote.note.composer;

/**
 * The note composer shown full screen, chosen when the full-screen editor setting is on.
 */
public class FullScreenNoteActivity extends NewNoteActivity {
}
