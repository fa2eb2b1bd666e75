/*
 * Handles several chat and upload broadcasts for one account, taken from the intent or else the
 * active or default account. The action string is first mapped to a numeric type, and each type
 * then triggers its work. That work is notifying about synced messages, re-showing a visible chat
 * notification, clearing stored upload-notification data, or starting a MessageNotifyThread after
 * a failed send.
 */
package com.evernote.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evernote.AppPreferences2;
import com.evernote.client.AccountManager;
import com.evernote.client.BaseAccount;
import com.evernote.messages.MessageManager;
import com.evernote.messages.MessageTypes;

public class MultiUseReceiver extends BroadcastReceiver {
    protected static final logging.Logger2 LOGGER = logging.Logger2.forClass(MultiUseReceiver.class);
    static final Object lock = new Object();

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        int actionType;
        String action = intent.getAction();
        LOGGER.c("onReceive() action=" + action, null);
        AccountManager accountManager = AppComponents.accountManager();
        BaseAccount accountFromIntent = accountManager.getAccountFromIntent(intent);
        if (accountFromIntent == null) {
            accountFromIntent = accountManager.getActiveAccountOrDefault();
        }
        // A null action does nothing. Unknown actions get -1, which matches none of the branches
        // below, so they are ignored.
        if (action != null) {
            switch (action) {
                case "com.obnevio.action.MESSAGE_SYNC_DONE":
                    actionType = 1;
                    break;
                case "com.obnevio.action.THREAD_STATE_UPDATED":
                    actionType = 2;
                    break;
                case "com.obnevio.action.MESSAGE_SENDING_FAILED":
                    actionType = 0;
                    break;
                case "com.obnevio.action.ACTION_DISMISS_UPLOAD_NOTIFICATIONS":
                    actionType = 3;
                    break;
                default:
                    actionType = -1;
                    break;
            }
            // Type 0, a failed send, goes to the final else, which only starts a
            // MessageNotifyThread.
            if (actionType != 0) {
                if (actionType == 1) {
                    long[] longArrayExtra = intent.getLongArrayExtra("EXTRA_MESSAGE_IDS");
                    // The notification is shown only for a non-empty id array, and a failure while
                    // showing it is logged without stopping the thread below.
                    if (longArrayExtra != null) {
                        try {
                            if (longArrayExtra.length > 0) {
                                MessageManager.getInstance().showNotification(accountFromIntent, MessageTypes.NotificationType.NEW_CHAT_MESSAGE);
                            }
                        } catch (Exception e) {
                            LOGGER.c(new StringBuilder("Failed to show notification:").append(MessageTypes.NotificationType.NEW_CHAT_MESSAGE.name()).append("-").append(e.toString()).toString(), null);
                        }
                    }
                    // The thread starts on every sync-done broadcast, even when the ids are
                    // missing or empty.
                    new MessageNotifyThread(this, accountFromIntent).start();
                } else if (actionType == 2) {
                    MessageManager messageManager = MessageManager.getInstance();
                    MessageTypes.NotificationType notificationType = MessageTypes.NotificationType.NEW_CHAT_MESSAGE;
                    // The chat notification is refreshed only when its card is already SHOWN, so a
                    // state update never makes a hidden notification appear.
                    if (messageManager.getCardState(notificationType) == MessageTypes.CardState.SHOWN) {
                        try {
                            MessageManager.getInstance().showNotification(accountFromIntent, notificationType);
                        } catch (Exception e) {
                            LOGGER.c(new StringBuilder("Failed to show notification:").append(MessageTypes.NotificationType.NEW_CHAT_MESSAGE.name()).append("-").append(e.toString()).toString(), null);
                        }
                    }
                } else if (actionType == 3) {
                    // Clears the stored upload count and inbox lines together with one apply(),
                    // which writes asynchronously.
                    AppPreferences2.getAppPreferences(context).edit().remove("upload_count").remove("notification_inbox_lines").apply();
                }
            } else {
                new MessageNotifyThread(this, accountFromIntent).start();
            }
        }
    }
}
