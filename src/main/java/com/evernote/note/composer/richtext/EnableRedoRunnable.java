/*
 * Completion action for up navigation: sets the composer's navReady flag back to true so the next
 * navigation tap is accepted.
 */
package com.evernote.note.composer.richtext;

public final class EnableRedoRunnable implements Runnable {
    public final InkMenuCallbacks owner;

    @Override
    public final void run() {
        owner.composer.navReady.set(true);
    }

    public EnableRedoRunnable(InkMenuCallbacks inkMenuCallbacks) {
        this.owner = inkMenuCallbacks;
    }
}
