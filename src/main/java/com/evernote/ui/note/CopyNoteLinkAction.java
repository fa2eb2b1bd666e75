package com.evernote.ui.note;

/** Copies the note's link once the note has been saved (the link needs a stored note). */
final class CopyNoteLinkAction implements Runnable {
    private final CeNoteFragment fragment;

    CopyNoteLinkAction(CeNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.copyNoteLink();
    }
}
