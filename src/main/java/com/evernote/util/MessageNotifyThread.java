/*
 * Refreshes an account's message group tracking and pending-message attachment sync on a
 * background thread, and shows a notification when either reports outstanding work. Both steps run
 * while holding MultiUseReceiver.lock, so concurrent runs execute one after another.
 */
package com.evernote.util;

import com.evernote.client.BaseAccount;
import com.evernote.messages.MessageManager;
import com.evernote.messages.MessageTypes;
import com.evernote.messaging.MessageAttachmentSync;
import com.evernote.messaging.MessageGroupTracker;

class MessageNotifyThread extends Thread {
    final BaseAccount account;

    MessageNotifyThread(MultiUseReceiver multiUseReceiver, BaseAccount baseAccount) {
        this.account = baseAccount;
    }

    @Override
    public void run() {
        synchronized (MultiUseReceiver.lock) {
            // The loaded flag is read before refresh, so a notification can follow only when the
            // tracker was already loaded; otherwise this run just refreshes.
            if (MessageGroupTracker.loaded) {
                MessageGroupTracker.refresh(this.account);
                if (MessageGroupTracker.hasChangedGroups) {
                    // A notification failure is logged at info level and swallowed, so the
                    // attachment step below still runs.
                    try {
                        MessageManager.getInstance().showNotification(this.account, MessageTypes.NotificationType.MESSAGE_SEND_PENDING);
                    } catch (Exception e2) {
                        MultiUseReceiver.LOGGER.info("Failed to show notification:" + MessageTypes.NotificationType.MESSAGE_SEND_PENDING.name() + "-" + e2.toString(), null);
                    }
                }
            } else {
                MessageGroupTracker.refresh(this.account);
            }
            // Same pattern: the synced flag, checked before the sync, decides whether hasPending
            // may raise the send-failure notification.
            if (MessageAttachmentSync.synced) {
                MessageAttachmentSync.syncPendingMessages(this.account);
                if (MessageAttachmentSync.hasPending) {
                    try {
                        MessageManager.getInstance().showNotification(this.account, MessageTypes.NotificationType.MESSAGE_SEND_FAIL);
                    } catch (Exception e3) {
                        MultiUseReceiver.LOGGER.info("Failed to show notification:" + MessageTypes.NotificationType.MESSAGE_SEND_FAIL.name() + "-" + e3.toString(), null);
                    }
                }
            } else {
                MessageAttachmentSync.syncPendingMessages(this.account);
            }
        }
    }
}
