/*
 * Deferred task that loads the note detail page's web content through
 * EverHubNoteDetailWebActivity.loadWebContent, skipped if the activity has no webView when it
 * runs.
 */
package com.obnevio.discoveryinxiang;

class NoteDetailWebRunnable implements Runnable {
    final EverHubNoteDetailWebActivity activity;

    NoteDetailWebRunnable(EverHubNoteDetailWebActivity everHubNoteDetailWebActivity) {
        this.activity = everHubNoteDetailWebActivity;
    }

    @Override
    public void run() {
        if (this.activity.webView != null) {
            EverHubNoteDetailWebActivity.loadWebContent(this.activity);
        }
    }
}
