package com.evernote.note.composer;

/**
 * The note composer started on its own, in a task of its own (see its manifest entry), e.g. from the web clipper.
 */
public class NewNoteAloneActivity extends NewNoteActivity {
}
