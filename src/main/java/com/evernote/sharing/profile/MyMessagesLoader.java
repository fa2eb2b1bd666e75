/*
 * Loads every stored message from the message database and hands the whole list to the owning
 * fragment through setMessages once the load callback delivers it.
 */
package com.evernote.sharing.profile;

import com.obnevio.websocket.bean.WebSocketReceiveBean;
import com.obnevio.websocket.db.WebSocketDatabase;

import java.util.ArrayList;

public class MyMessagesLoader {
    ProfileMyMessageListFragment fragment;

    MyMessagesLoader(ProfileMyMessageListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Each call starts a fresh full load. ReloadCallback calls this after both success and failure
     * of a database action.
     */
    void loadMessages() {
        WebSocketDatabase.INSTANCE.loadAll(new WebSocketDatabase.LoadCallback() {
            @Override
            public void onLoaded(ArrayList<WebSocketReceiveBean> beans) {
                fragment.setMessages(beans);
            }
        });
    }
}
