/*
 * Runnable that only checks the holder's callback, throwing NullPointerException when it is null.
 */
package com.evernote.ui;

import java.util.Objects;

class NullCheckTask implements Runnable {
    @Override
    public void run() {
        Objects.requireNonNull(holder.callback);
    }

    NullCheckTask(NewNoteSearchUpsellConsumer holder) {
        this.holder = holder;
    }

    final NewNoteSearchUpsellConsumer holder;
}
