package com.evernote.messaging;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.evernote.client.MessageSyncService;

/**
 * The block icon of a participant row of {@link ThreadInfoAdapter}: unblocks the person (written at
 * once, sent with the next blocked-users sync) and redraws the list.
 */
public class UnblockClickListener implements View.OnClickListener {

    private final ThreadInfoAdapter adapter;
    private final ThreadRecipient recipient;

    public UnblockClickListener(ThreadInfoAdapter adapter, ThreadRecipient recipient) {
        this.adapter = adapter;
        this.recipient = recipient;
    }

    @Override
    public void onClick(View v) {
        final int userId = recipient.userId;
        new Thread(new Runnable() {
            @Override
            public void run() {
                adapter.account.contacts().setUserBlocked(userId, false);
                MessageSyncService.startServiceAction(adapter.account,
                        "com.evernote.client.MessageStoreSyncService.SEND_BLOCKED_UPDATES_ACTION", null);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }
}
