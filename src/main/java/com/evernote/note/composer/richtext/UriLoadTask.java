/*
 * A Runnable that loads a Uri into the composer's editor and, for a super note, then switches the
 * editor into super-note mode. The mode is applied only after loadUri returns.
 */
package com.evernote.note.composer.richtext;

import android.net.Uri;

class UriLoadTask implements Runnable {
    final RichTextComposerCe composer;
    final Uri uri;

    UriLoadTask(RichTextComposerCe composer, Uri uri) {
        this.composer = composer;
        this.uri = uri;
    }

    @Override
    public void run() {
        this.composer.editor.loadUri(this.uri);
        if (this.composer.isSuperNote()) {
            this.composer.editor.applySuperNoteMode();
        }
    }
}
