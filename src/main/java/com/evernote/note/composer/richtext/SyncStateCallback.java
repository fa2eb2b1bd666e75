/*
 * Copies a Boolean syncing state into the event handler's sync state and refreshes the host's edit
 * state only when the value changed.
 */
package com.evernote.note.composer.richtext;

import app.contract.ResultCallback;

class SyncStateCallback implements ResultCallback {

    final RichTextComposerCe composer;

    SyncStateCallback(RichTextComposerCe ce) {
        this.composer = ce;
    }

    @Override
    public void accept(Object o) {
        Boolean bool = (Boolean) o;
        // Example: a stored false and a received true count as a change and trigger a refresh; the
        // same value is set again with no refresh.
        boolean z = this.composer.ceEventHandler.getSyncState().isSyncing() != bool.booleanValue();
        this.composer.ceEventHandler.getSyncState().setSyncing(bool);
        if (z) {
            this.composer.host.refreshEditState();
        }
    }
}
