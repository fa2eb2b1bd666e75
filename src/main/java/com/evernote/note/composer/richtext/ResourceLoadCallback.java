/*
 * Result callback that LoadContentTask gives to ResourceLoadTask. On accept it tells the
 * originating callback's listener, if present, that content is ready, and ignores the value
 * passed.
 */
package com.evernote.note.composer.richtext;

import app.contract.ResultCallback;

class ResourceLoadCallback implements ResultCallback {

    final LoadContentTask task;

    ResourceLoadCallback(LoadContentTask loadContentTask) {
        this.task = loadContentTask;
    }

    @Override
    public void accept(Object o) {
        RichTextComposer.ComposerListener composerListener = this.task.callback.listener;
        if (composerListener != null) {
            composerListener.onContentReady();
        }
    }
}
