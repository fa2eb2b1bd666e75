package com.evernote.ui;

/**
 * Opens the note list's skittle once the list is up (the screen was started with
 * AUTO_OPEN_SKITTLE_EXTRA); a failed first try is retried once.
 */
class NoteListSkittleOpener implements Runnable {
    final NoteListFragment fragment;

    NoteListSkittleOpener(NoteListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        new SkittleOpenRetry(fragment, new SkittlesProvider(fragment)).run();
    }
}
