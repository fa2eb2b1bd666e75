/*
 * Reloads the full message list after a database action, whether it succeeded or failed, so the
 * shown list is rebuilt in both cases.
 */
package com.evernote.sharing.profile;

import com.obnevio.websocket.db.WebSocketDatabase;

class ReloadCallback implements WebSocketDatabase.ActionCallback {
    final MyMessagesLoader loader;

    ReloadCallback(MyMessagesLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onSuccess() {
        loader.loadMessages();
    }

    @Override
    public void onFailure() {
        loader.loadMessages();
    }
}
