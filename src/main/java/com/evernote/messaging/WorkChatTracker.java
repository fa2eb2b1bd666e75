package com.evernote.messaging;

import com.evernote.client.BaseAccount;
import com.evernote.client.tracker.Tracker;

import messages.Message2;

/**
 * Analytics events of Work Chat: messages sent and shared notebooks opened from a chat.
 */
public final class WorkChatTracker {

    private WorkChatTracker() {
    }

    /** One sent message: new or existing thread, recipient count, plain text or with attachments. */
    public static void trackSend(BaseAccount account, Message2 message, boolean isNewThread, int recipientsCount) {
        boolean hasAttachments = message != null && message.getAttachments() != null && !message.getAttachments().isEmpty();
        String label = (isNewThread ? "new_thread" : "existing_thread") + (hasAttachments ? "_attachment" : "_text");
        Tracker.trackEvent("workChat", "send_message", label, (long) recipientsCount);
        if (message != null && message.isReshareMessage()) {
            Tracker.trackEvent("workChat", "reshare_message", label, (long) recipientsCount);
        }
    }

    /** A linked notebook opened from a chat; restrictions is its restriction bit set (-1: unknown). */
    public static void trackViewNotebook(int restrictions) {
        Tracker.trackEvent("workChat", "view_notebook", restrictions < 0 ? "unknown" : Integer.toString(restrictions), 0L);
    }
}
