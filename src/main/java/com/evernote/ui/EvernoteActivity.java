/*
 * Base activity that shows dialogs about storage card state and starts one delayed sync when the
 * process is not yet initialized. While the activity is resumed, sdCardReceiver is registered
 * through DbMigrationHelper and the card status is checked once. The checking message shows dialog
 * 829, and any other status message shows error dialog 826. After that, the receiver switches
 * between these dialogs as broadcasts arrive. onPause unregisters the receiver and removes both
 * dialogs. buildDialog builds only these two ids and throws for any other.
 */
package com.evernote.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.evernote.Evernote;
import com.evernote.ui.helper.BackgroundLooper;
import com.evernote.ui.pinlock.LockableActivity;
import com.obnevio.evertask.R;

import logging.Logger2;
import lombok.SneakyThrows;
import app.data.DbMigrationHelper;

/**
 * Base activity that shows the SD card state dialogs and starts the process launch sync.
 */
public class EvernoteActivity extends LockableActivity {
    protected static final Logger2 LOGGER = Logger2.of(EvernoteActivity.class);
    /**
     * Uses the background looper, so the delayed sync start runs off the UI thread.
     */
    private Handler handler = new Handler(BackgroundLooper.getLooper());

    private BroadcastReceiver sdCardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handler to broadcast sdcard state-change notifications
            LOGGER.info("handleSDCardEvent - Action: " + intent.getAction(), null);
            // A USB mass-storage connection shows the checking dialog, the still-mounted broadcast
            // clears both dialogs, and an error broadcast shows the error dialog.
            if ("android.intent.action.UMS_CONNECTED".equals(intent.getAction())) {
                betterShowDialog(829);
            } else if ("com.evernote.SD_CARD_STILL_MOUNTED".equals(intent.getAction())) {
                betterRemoveDialog(829);
                betterRemoveDialog(826);
            } else if (DbMigrationHelper.isSdCardErrorIntent(intent)) {
                betterShowDialog(826);
            }
        }
    };

    /**
     * Set to this in onCreate and used as the context for the search Intent.
     */
    private Activity activity;

    @SneakyThrows
    @Override
    protected Dialog buildDialog(int id) {
        androidx.appcompat.app.a_2.logDebug("buildDialog id=", id, LOGGER, null);
        Dialog dialog = null;

        switch (id) {
            case 826:
                LOGGER.debug("Showing FRAGMENT_ACTIVITY_SD_ERROR dialog", null);
                dialog = DbMigrationHelper.buildSdErrorDialog(this);
                break;
            case 829:
                LOGGER.debug("Showing FRAGMENT_ACTIVITY_CHECKING_SD dialog", null);
                dialog = DbMigrationHelper.buildCheckingSdDialog(this);
                break;
            default:
                // Any id other than 826 or 829 throws instead of returning null.
                throw new RuntimeException("Dialog with id=" + id + " not defined");
        }

        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only when the app is not yet initialized and an account is logged in does it start a
        // sync 3000 ms later on the background handler.
        if (!Evernote.isInitialized() && getAccount().isLoggedIn()) {
            LOGGER.debug("Starting process launch sync operation", null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Context applicationContext = getApplicationContext();
                    // The reason string includes the runtime class name, so it names the subclass
                    // that was launched.
                    com.evernote.client.SyncService.startSync(applicationContext, null, "Process start sync, " + getClass().getName());
                }
            }, 3000);
        }
        activity = this;
    }

    @Override
    protected void onDestroy() {
        LOGGER.info("onDestroy", null);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        try {
            // unregisterReceiver throws when the receiver is not registered, and that case is
            // ignored here.
            unregisterReceiver(sdCardReceiver);
        } catch (Exception e) {
            // If not exist
        }

        // Both dialogs are removed while the activity is in the background. onResume shows them
        // again if the status still calls for it.
        betterRemoveDialog(829);
        betterRemoveDialog(826);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The receiver is registered before the status is read, so later changes arrive through
        // the receiver.
        DbMigrationHelper.registerSdCardReceiver(this, sdCardReceiver);
        String error = DbMigrationHelper.getSdCardStatusMessage(this);

        if (error != null) {
            // Compare with CHECKING
            if (error.equals(getString(R.string.checking_sdcard))) {
                LOGGER.debug("showing Dialog=829", null);
                betterShowDialog(829);
            } else { // Compare with SD card error
                LOGGER.debug("showing Dialog=826", null);
                // The checking dialog is removed so that only the error dialog remains.
                betterRemoveDialog(829);
                betterShowDialog(826);
            }
        }
    }

    @Override
    public boolean onSearchRequested() {
        // Make sure we can't have multiple SearchActivity Activities
        // Launch Search
        Intent intent = new Intent();
        // With CLEAR_TOP, an existing SearchActivity in the task is reused and the activities
        // above it are closed.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(activity, SearchActivity.class);
        startActivity(intent);
        // Returning true tells the caller that a search was launched.
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
