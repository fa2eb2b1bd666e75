/*
 * Contract for a message type shown as a system notification: decide whether to show it, update
 * its status, build the Notification and handle a tap on its content.
 */
package com.evernote.messages;

import android.app.Notification;
import android.content.Context;

import com.evernote.client.BaseAccount;

public interface MessageNotificationProducer {
    public boolean wantToShow(Context context, BaseAccount account, MessageTypes.NotificationType type);
    public void updateStatus(MessageManager messageManager, BaseAccount account, MessageTypes.CardIdentifier cardId, Context context);
    public void contentTapped(Context context, BaseAccount account, MessageTypes.NotificationType type);
    public Notification buildNotification(Context context, BaseAccount account, MessageTypes.NotificationType type);
}
