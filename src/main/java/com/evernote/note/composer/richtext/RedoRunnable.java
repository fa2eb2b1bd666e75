/*
 * Runs a redo on the composer's undo manager and records a tracker event only when redo reports
 * success.
 */
package com.evernote.note.composer.richtext;

class RedoRunnable implements Runnable
{
    final RichTextComposerNative nativeComposer;

    RedoRunnable(RichTextComposerNative nc)
    {
        this.nativeComposer = nc;
    }

    @Override
    public void run() {
        if (nativeComposer.undoManager.redo()) {
            com.evernote.client.tracker.Tracker.trackEvent("note", "note_editor_action", "redo", 0L);
        }
    }
}
