/*
 * Job-queue service that wakes the web clip controller for an account. enqueue stores the account
 * in the intent, and onHandleWork reads it back and calls wakeUp.
 */
package com.evernote.clipper;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.client.AccountManager;
import com.evernote.client.BaseAccount;
import com.evernote.util.AppComponents;
import com.obnevio.clipper.WebClipController;

public class WebClipperService extends EvernoteJobIntentService {

    protected static final logging.Logger2 LOG = new logging.Logger2("WebClipperService", null);
    private WebClipController clipController;

    public static void enqueue(@NonNull BaseAccount account) {
        Intent intent = AppComponents.accountManager().addAccountExtraToIntent(new Intent(), account);
        EvernoteJobIntentService.enqueueWork(WebClipperService.class, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        try {
            final AccountManager accManager = AppComponents.accountManager();
            // Falls back to the active or default account when the intent carries none.
            BaseAccount account = accManager.getAccountFromIntent(intent);
            if (account == null) {
                account = accManager.getActiveAccountOrDefault();
            }
            // Fetched once and reused for later work items in this service instance.
            if (clipController == null) {
                clipController = AppComponents.webClipController();
            }
            clipController.wakeUp(account);
        } catch (Exception e) {
            WebClipperService.LOG.error("Error waking clipper or uploader up", e);
        }
    }
}
