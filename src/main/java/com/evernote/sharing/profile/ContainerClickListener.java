/*
 * Handles a tap on a message row's container by logging it, then asking the shared message
 * database to mark that message read by id. The result goes to a ProfileMessageClickHandler built
 * from the same adapter, row position and message, so any further action on the row happens only
 * after the mark-read call reports back.
 */
package com.evernote.sharing.profile;

import android.view.View;

import com.obnevio.websocket.bean.WebSocketReceiveBean;
import com.obnevio.websocket.db.WebSocketDatabase;
import com.obnevio.websocket.service.WebSocketService;

import logging.Logger2;

class ContainerClickListener implements View.OnClickListener {
    final ProfileMyMessageListFragment.ProfileMyMessagesAdapter adapter;
    final WebSocketReceiveBean message;
    final int position;

    ContainerClickListener(ProfileMyMessageListFragment.ProfileMyMessagesAdapter adapter, WebSocketReceiveBean message, int position) {
        this.adapter = adapter;
        this.message = message;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        Logger2.debug("ProfileMyMessageListFragment container");
        WebSocketService.Companion webSocketService = WebSocketService.Companion;
        WebSocketDatabase.INSTANCE.markRead(message.getId(), new ProfileMessageClickHandler(adapter, position, message));
    }
}
