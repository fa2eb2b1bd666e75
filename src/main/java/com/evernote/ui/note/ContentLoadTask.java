package com.evernote.ui.note;

/**
 * Waits (off the main thread) until the note is loaded, then runs the action on the main thread.
 */
final class ContentLoadTask implements Runnable {
    private final CeNoteFragment fragment;
    private final Runnable action;

    ContentLoadTask(CeNoteFragment fragment, Runnable action) {
        this.fragment = fragment;
        this.action = action;
    }

    @Override
    public void run() {
        try {
            fragment.awaitNoteLoaded();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return;
        }
        if (action != null && !fragment.mbIsExited) {
            fragment.postOnUi(action);
        }
    }
}
