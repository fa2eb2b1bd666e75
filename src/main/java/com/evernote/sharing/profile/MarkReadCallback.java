/*
 * Completes a mark-read request for one message row. On success it flags the message at the stored
 * position in the fragment's list as read and redraws only that row. On failure it only logs an
 * error and leaves the list unchanged.
 */
package com.evernote.sharing.profile;

import com.obnevio.websocket.db.WebSocketDatabase;

import logging.Logger2;

class MarkReadCallback implements WebSocketDatabase.ActionCallback {
    final ProfileMyMessageListFragment.ProfileMyMessagesAdapter adapter;
    final int position;

    MarkReadCallback(ProfileMyMessageListFragment.ProfileMyMessagesAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onSuccess() {
        // The position is the one captured when the listener was built, so it indexes
        // fragment.messages as it was at bind time.
        adapter.fragment.messages.get(position).getData().setRead(true);
        adapter.notifyItemChanged(position);
    }

    @Override
    public void onFailure() {
        Logger2.error("ProfileMyMessageListFragment failed.....");
    }
}
