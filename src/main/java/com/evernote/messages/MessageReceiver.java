/*
 * Handles broadcasts for the notifications that MessageManager posts. It reads the notification id
 * from the intent's data URI. When the URI scheme is content, the broadcast counts as a tap: the
 * producer of the notification is told, and the CONTENT_TAP pending intent is sent. After that,
 * each matching broadcast reports the notification to MessageManager as dismissed, as known or
 * unknown, and passes the account to Evernote.handleNotificationTap.
 */
package com.evernote.messages;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evernote.Evernote;
import com.evernote.client.AccountManager;
import com.evernote.client.BaseAccount;
import com.evernote.messages.MessageTypes.NotificationType;
import com.evernote.util.AppComponents;

import logging.Logger2;

public class MessageReceiver extends BroadcastReceiver {

    /** Action of the tap and dismiss intents of the notifications MessageManager posts. */
    public static final String ACTION_NOTIFICATION = "com.obnevio.action.NOTIFICATION_ACTION";
    protected static final Logger2 LOGGER = Logger2.of(MessageReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        LOGGER.debug("intent received", null);
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        // Same string as ACTION_NOTIFICATION; broadcasts with any other action are ignored.
        if (action.equals("com.obnevio.action.NOTIFICATION_ACTION")) {
            Uri uri = intent.getData();
            AccountManager accountManager = AppComponents.accountManager();
            BaseAccount account = accountManager.getAccountFromIntent(intent);
            NotificationType notification;
            // An intent that carries no account falls back to the active or default account.
            if (account == null) {
                account = accountManager.getActiveAccountOrDefault();
            }
            int notificationId = 0;
            notification = null;
            if (uri != null) {

                try {
                    // The scheme-specific part holds the id; for example, content:42 gives 42. A
                    // non-number leaves the id at 0, and an id of 0 or less leaves notification
                    // null. Parse errors are logged, not thrown.
                    notificationId = Integer.parseInt(uri.getSchemeSpecificPart());
                    if (notificationId > 0) {
                        LOGGER.debug("Notification id=" + notificationId + " action", null);
                        notification = NotificationType.getNotificationById(notificationId);
                    }
                } catch (Exception e) {
                    LOGGER.error("Couldn't parse notification id from dismiss intent data " + uri, e);
                }
                if ("content".equals(uri.getScheme())) {
                    if (notification != null) {
                        try {
                            // A producer failure is logged, so the pending intent and dismissal
                            // steps still run.
                            notification.getNotificationProducer().contentTapped(context, account, notification);
                        } catch (Exception e) {
                            LOGGER.error("Couldn't notify producer of action", e);
                        }
                    }
                    if (intent.hasExtra("CONTENT_TAP")) {
                        PendingIntent contentIntent = intent.getParcelableExtra("CONTENT_TAP");
                        try {
                            // The pending intent is optional, and a cancelled one is only logged.
                            if (contentIntent != null) {
                                contentIntent.send();
                            }
                            LOGGER.debug("Sent content intent", null);
                        } catch (PendingIntent.CanceledException e) {
                            LOGGER.debug("Failed to send content intent due to CanceledException", null);
                        }
                    }
                }
            }

            MessageManager messageManager = MessageManager.getInstance();

            // The notification is looked up again for any positive id, whatever the scheme. An id
            // of 0 or less is reported as an unknown dismissal.
            if (notificationId > 0) {
                LOGGER.debug("Notification id=" + notificationId + " dismissed", null);
                notification = NotificationType.getNotificationById(notificationId);
            } else {
                LOGGER.debug("Unknown notification dismissed", null);
            }

            if (notification != null) {
                messageManager.notificationDismissed(notification);
            } else {
                messageManager.unknownNotificationDismissed();
            }
            Evernote.handleNotificationTap(account);
        }
    }
}
