/*
 * Starts note content loading by handing a LoadContentTask to the composer's updateCount2. It does
 * this at once, or later through DelayedLoadRunnable on the composer's handler when a test
 * preference sets a delay.
 */
package com.evernote.note.composer.richtext;

import app.contract.ResultCallback;

import com.evernote.AppPreferences;

class DelayedLoadCallback implements ResultCallback {

    final RichTextComposerCe composer;

    final RichTextComposer.ComposerListener listener;

    DelayedLoadCallback(RichTextComposerCe ce, RichTextComposer.ComposerListener composerListener) {
        this.composer = ce;
        this.listener = composerListener;
    }

    @Override
    public void accept(Object o) {
        Integer num = (Integer) o;
        long longValue = AppPreferences.TestPreferences.delayCeNoteContentLoadMs.get();
        // Example: a delay of 1500 posts the load 1500 ms later, while zero or a negative value
        // loads now.
        if (longValue > 0) {
            this.composer.handler.postDelayed(new DelayedLoadRunnable(this, num), longValue);
            return;
        }
        RichTextComposerCe richTextComposerCe = this.composer;
        richTextComposerCe.updateCount2(new LoadContentTask(this));
    }
}
