package com.evernote.messages;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.evernote.client.BaseAccount;
import com.evernote.util.AppComponents;

import java.util.HashSet;
import java.util.Set;

import logging.Logger2;

/**
 * Keeps the real-time (web socket) channel of the accounts open when no push service delivers
 * their messages: starting it for an account (or refreshing all accounts) makes that account's
 * {@link RealTimeSocketClient} register again; stopping the service disconnects the sockets it
 * opened.
 */
public class EvernoteWebSocketService extends Service {
    public static final boolean DEBUG = false;
    private static final Logger2 LOG = new Logger2(EvernoteWebSocketService.class.getSimpleName(), null);

    private final Set<Integer> connectedUserIds = new HashSet<>();

    /** Starts the service for the account (its socket reconnects if it has to). */
    public static void start(Context context, BaseAccount account) {
        if (context == null || account == null) {
            return;
        }
        Intent intent = new Intent(context, EvernoteWebSocketService.class);
        AppComponents.accountManager().addAccountExtraToIntent(intent, account);
        try {
            context.startService(intent);
        } catch (IllegalStateException e) {
            // Background start is not allowed: the socket is refreshed again when the app is in use.
            LOG.warn("start(): service can't be started now", e);
        }
    }

    /** Makes the socket of every account register again. */
    public static void refresh(Context context, Iterable<BaseAccount> accounts) {
        if (context == null || accounts == null) {
            return;
        }
        for (BaseAccount account : accounts) {
            RealTimeSocketClient client = RealTimeSocketClient.getInstance(account.getUserId());
            client.setContext(context.getApplicationContext());
            client.refreshRegistration();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        BaseAccount account = AppComponents.accountManager().getAccountFromIntent(intent);
        if (account != null) {
            RealTimeSocketClient client = RealTimeSocketClient.getInstance(account.getUserId());
            client.setContext(getApplicationContext());
            client.refreshRegistration();
            connectedUserIds.add(account.getUserId());
            if (DEBUG) {
                LOG.debug("onStartCommand(): refreshed socket of user " + account.getUserId(), null);
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        for (Integer userId : connectedUserIds) {
            RealTimeSocketClient.getInstance(userId).disconnect();
        }
        connectedUserIds.clear();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
