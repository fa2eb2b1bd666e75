package com.evernote.note.composer.richtext;

/**
 * Reloads the composer's content from its draft off the main thread (see ContentReloadThread).
 */
class ReloadTask implements Runnable {

    final RichTextComposerCe composer;

    ReloadTask(RichTextComposerCe composer) {
        this.composer = composer;
    }

    @Override
    public void run() {
        new ContentReloadThread(this).start();
    }
}
