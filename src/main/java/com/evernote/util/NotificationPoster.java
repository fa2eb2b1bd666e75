/*
 * Receives a text and wraps it in a notification titled with the stored title, then posts it under
 * the stored id for the stored account. Tapping the notification opens a VIEW intent on a link
 * built from the account, guid and type. Everything except the text is fixed at construction, so
 * one poster serves each text it is given.
 */
package com.evernote.util;

import android.content.Context;
import android.content.Intent;

import com.evernote.client.BaseAccount;
import com.evernote.notifications.ENNotificationsBuilder;

import io.reactivex.functions.Consumer;
import app.space.LinkUtils;

/**
 * - Make a notification with the received text that opens the linked item
 * - Post the notification
 */
class NotificationPoster implements Consumer<String> {

    final String guid;

    final BaseAccount account;

    final String type;

    final int notificationId;

    final Context context;

    final String title;

    NotificationPoster(BaseAccount baseAccount, String shareNotebookGUID, String type, int num, Context context, String title) {
        this.account = baseAccount;
        this.guid = shareNotebookGUID;
        this.type = type;
        this.notificationId = num;
        this.context = context;
        this.title = title;
    }

    @Override
    public void accept(String text) throws Exception {
        final Intent contentIntent = new Intent(Intent.ACTION_VIEW);

        contentIntent.setData(LinkUtils.createUri(this.account, this.guid, this.type));
        // The extra carries the same number the notification is posted under below, so the opened
        // screen gets the id of the notification it came from.
        contentIntent.putExtra("notification_id", this.notificationId);

        ENNotificationsBuilder builder = new ENNotificationsBuilder(this.context);
        builder.applyDefaults();
        builder.withActivityIntent(contentIntent);
        android.app.Notification notification = builder
                .setContentTitle(this.title)
                .setContentText(text)
                .build();

        // Posts with notificationId.
        NotificationUtil.postNotification(this.context, this.account, this.notificationId, notification);
    }
}
