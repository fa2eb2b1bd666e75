/*
 * Enqueues WebClipperService work when the app reports an uploaded clipper note, an app start or a
 * sync that is not a foreground sync. Each case uses the account carried in the intent, falling
 * back to the active or default account. Null intents, null actions and other actions do nothing.
 */
package com.evernote.clipper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evernote.client.AccountManager;
import com.evernote.client.BaseAccount;
import com.evernote.client.SyncService;
import com.evernote.util.AppComponents;

import content.ContentClass;
import logging.Logger2;

public class ClipperBroadcastReceiver extends BroadcastReceiver {

    protected static final Logger2 logger = Logger2.forClass(ClipperBroadcastReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            logger.warn("onReceive - intent is null; aborting", null);
            return;
        }

        final String intentAction = intent.getAction();
        logger.debug("onReceive action = " + intentAction, null);
        if (intentAction == null) {
            logger.warn("onReceive - action is null; aborting", null);
            return;
        }

        switch (intentAction) {
        case "com.obnevio.action.NOTE_UPLOADED":
            // Only uploads whose content class is CLIPPER trigger work; other uploads are ignored.
            if (ContentClass.fromIntent(intent).equals(ContentClass.CLIPPER)) {
                final AccountManager accountManager = AppComponents.accountManager();
                final BaseAccount account = accountManager.getAccountFromIntent(intent);
                WebClipperService.enqueue(account != null ? account : accountManager.getActiveAccountOrDefault());
            }
            break;
        case "com.obnevio.action.APP_STARTED":
            final AccountManager accountManager = AppComponents.accountManager();
            final BaseAccount account = accountManager.getAccountFromIntent(intent);
            WebClipperService.enqueue(account != null ? account : accountManager.getActiveAccountOrDefault());
            break;
        case "com.obnevio.action.SYNC_DONE":
            // A missing extra reads as -1, which is enqueued like any non-foreground sync.
            final int syncType = intent.getIntExtra("sync_type", -1);
            // Only syncs whose type is FOREGROUND.ordinal() are skipped; a background sync type,
            // for example, enqueues the service for the intent's account.
            if (syncType == -1 || syncType != SyncService.SyncType.FOREGROUND.ordinal()) {
                final AccountManager accountManager2 = AppComponents.accountManager();
                final BaseAccount account2 = accountManager2.getAccountFromIntent(intent);

                WebClipperService.enqueue(account2 != null ? account2 : accountManager2.getActiveAccountOrDefault());
            }
            break;
        default:
            break;
        }
    }
}
