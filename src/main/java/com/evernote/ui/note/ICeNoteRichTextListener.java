package com.evernote.ui.note;

/**
 * Asked by the web editor before it starts editing on a tap: true when the note screen handled the
 * tap itself (e.g. opened the note in a separate editing screen), so the editor does nothing.
 */
public interface ICeNoteRichTextListener {
    boolean isSatisfied();
}
