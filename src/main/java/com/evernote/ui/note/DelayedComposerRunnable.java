package com.evernote.ui.note;

/** Brings the editor views up to date after the toolbar menu changed (posted with a delay). */
final class DelayedComposerRunnable implements Runnable {
    private final CeNoteFragment fragment;

    DelayedComposerRunnable(CeNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.isAttachedToActivity()) {
            fragment.refreshView();
        }
    }
}
