/*
 * Delayed path of DelayedLoadCallback: when the handler runs it, it passes a new LoadContentTask
 * for that callback to the composer's updateCount2, the same as the immediate path.
 */
package com.evernote.note.composer.richtext;

class DelayedLoadRunnable implements Runnable {

    final DelayedLoadCallback callback;

    DelayedLoadRunnable(DelayedLoadCallback delayedLoadCallback, Integer num) {
        this.callback = delayedLoadCallback;
    }

    @Override
    public void run() {
        DelayedLoadCallback delayedLoadCallback = this.callback;
        RichTextComposerCe richTextComposerCe = delayedLoadCallback.composer;
        richTextComposerCe.updateCount2(new LoadContentTask(delayedLoadCallback));
    }
}
