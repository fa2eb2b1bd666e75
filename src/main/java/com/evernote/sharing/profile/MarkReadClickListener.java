/*
 * Click listener that asks the message database to mark one message read by its id. The row update
 * is left to a MarkReadCallback for the same adapter and position, rather than to the
 * ProfileMessageClickHandler used by the container and detail listeners. As a result, this tap
 * changes only the read flag and that row's display.
 */
package com.evernote.sharing.profile;

import android.view.View;

import com.obnevio.websocket.bean.WebSocketReceiveBean;
import com.obnevio.websocket.db.WebSocketDatabase;
import com.obnevio.websocket.service.WebSocketService;

class MarkReadClickListener implements View.OnClickListener {
    final ProfileMyMessageListFragment.ProfileMyMessagesAdapter adapter;
    final WebSocketReceiveBean message;
    final int position;

    MarkReadClickListener(ProfileMyMessageListFragment.ProfileMyMessagesAdapter adapter, WebSocketReceiveBean message, int position) {
        this.adapter = adapter;
        this.message = message;
        this.position = position;
    }


    @Override
    public void onClick(View v) {
        WebSocketService.Companion webSocketService = WebSocketService.Companion;
        WebSocketDatabase.INSTANCE.markRead(message.getId(), new MarkReadCallback(adapter, position));
    }
}
