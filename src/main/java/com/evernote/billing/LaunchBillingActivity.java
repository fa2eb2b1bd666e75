/*
 * Launches an upgrade flow and then closes. It records the upgrade entry point from the intent and
 * shows a cancelable progress dialog. A worker thread then opens the tier carousel for Premium or,
 * when there is no account info, a checkout page from the intent's URL in a web view. After either
 * branch the worker posts mFinishRunnable to the main-thread handler, and cancelling the dialog
 * closes the activity early through the same runnable.
 */
package com.evernote.billing;

import util.ApiHelpers;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import logging.Logger2;
import com.evernote.constants.WebUrls;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.ui.WebActivity;
import com.evernote.ui.pinlock.LockableActivity;
import com.evernote.util.PreferenceHelper;
import com.obnevio.evertask.R;

import app.auth.ServiceLevel;

public class LaunchBillingActivity extends LockableActivity {
    /**
     * Created in onCreate on the main thread, so runnables posted from the worker thread and the
     * cancel listener run there; it must exist before the thread starts.
     */
    Handler mHandler;
    private static final int DLG_LOADING = 1;

    protected static final Logger2 LOGGER = Logger2.getLogger(LaunchBillingActivity.class);
    public static final String UPGRADE_PREMIUM_ENTRY_POINT = "upgrade_premium_entry_point";
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();

        Intent intent = getIntent();
        if (intent != null) {
            // A missing or empty extra leaves the tracker preference untouched, so any earlier
            // entry point stays in place.
            final String upgradePremiumEntryPoint = intent.getStringExtra(UPGRADE_PREMIUM_ENTRY_POINT);
            if (!TextUtils.isEmpty(upgradePremiumEntryPoint)) {
                PreferenceHelper.putStringPreference(this, upgradePremiumEntryPoint,
                        "action.tracker.upgrade_to_premium");
                LOGGER.debug(ApiHelpers.newBuilderWith("upgradePremiumEntryPoint:").append(PreferenceHelper.getStringPreference(this,
                        "action.tracker.upgrade_to_premium")).toString(), null);
            }
        }

        showDialog(DLG_LOADING);

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Account info is checked first, so a URL in the intent is ignored whenever
                // account info exists.
                if (getAccount().getAccountInfo() != null) {
                    Intent upgradeIntent;
                    upgradeIntent = TierCarouselActivity.createLaunchIntent(
                            getAccount(),
                            LaunchBillingActivity.this,
                            true,
                            ServiceLevel.PREMIUM,
                            "mktg_old_emails");
                    startActivity(upgradeIntent);
                } else if (intent.getData() != null) {
                    // If we were launched from a url, load that URL in a web view.
                    Uri uri = intent.getData();
                    String uriVal = uri.toString();
                    // The path is rewritten before the URL check: a URL containing Checkout.action
                    // gets subscriptions in its place, and the rewritten URI is the one loaded.
                    if (uriVal != null && uriVal.contains("Checkout.action")) {
                        uriVal = uriVal.replace("Checkout.action", "subscriptions");
                        uri = Uri.parse(uriVal);
                    }
                    // A URL that fails isCheckoutUrl opens nothing, and the activity still
                    // finishes.
                    if (WebUrls.isCheckoutUrl(uriVal)) {
                        Intent webIntent = WebActivity.createBasicIntent(LaunchBillingActivity.this, uri);
                        startActivity(webIntent);
                    }
                }

                // Posted through mHandler so that finish runs on the main thread rather than on
                // this worker thread.
                mHandler.post(mFinishRunnable);

            }
        });

        t.start();

    }

    final Runnable mFinishRunnable = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    @Override
    protected Dialog onCreateDialog(int id) {
        ProgressDialog dialog = null;
        switch (id) {
            case DLG_LOADING:
                dialog = new ProgressDialog(this);
                dialog.setMessage(getString(R.string.please_wait));
                dialog.setIndeterminate(true);
                // Cancelling finishes the activity but does not stop the worker thread, which may
                // still start an activity afterwards.
                dialog.setCancelable(true);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface iface) {
                        mHandler.post(mFinishRunnable);
                    }
                });

                break;
            default:
                // Any other id yields no dialog.
                dialog = null;
        }

        return dialog;
    }

    @Override
    protected void onStart() {
        super.onStart();

    }


}
