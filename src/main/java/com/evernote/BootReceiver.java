/*
 * Handles broadcasts after boot. On BOOT_COMPLETED it always tells MessageManager, then, only if a
 * user is logged in, starts reminders again. Any other action is only logged.
 */
package com.evernote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import logging.Logger2;
import com.evernote.client.ReminderService;
import com.evernote.messages.MessageManager;
import com.evernote.util.AppComponents;

public class BootReceiver extends BroadcastReceiver {
    protected static final Logger2 logger = new Logger2("BootReceiver", null);

    @Override
    public void onReceive(Context context, Intent intent) {
        logger.info("BootReceiver::onReceive()", null);
        if (intent != null && "android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
            // Runs before the login check, so messages get the boot signal even when nobody is
            // logged in.
            MessageManager.getInstance().onBootCompleted();
        }
        // Checked for every broadcast received, whatever its action.
        if (!AppComponents.accountManager().isLoggedIn()) {
            logger.info("Not logged in", null);
            return;
        }
        // This uses the same null check on intent as above.
        String action = intent != null ? intent.getAction() : null;
        if ("android.intent.action.BOOT_COMPLETED".equals(action)) {
            context.getApplicationContext();
            ReminderService.startOnBoot();
        }
    }
}
