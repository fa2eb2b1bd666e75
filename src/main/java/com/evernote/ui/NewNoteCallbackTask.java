/*
 * Runnable that casts the holder's callback to NewNoteListener and calls onReady(true); a callback
 * of another type throws ClassCastException.
 */
package com.evernote.ui;

class NewNoteCallbackTask implements Runnable {
    @Override
    public void run() {
        ((NewNoteFragment.NewNoteListener) holder.callback).onReady(true);
    }

    NewNoteCallbackTask(NewNoteSearchUpsellConsumer holder) {
        this.holder = holder;
    }

    final NewNoteSearchUpsellConsumer holder;
}
