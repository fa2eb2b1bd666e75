package com.evernote.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evernote.client.BaseAccount;
import com.evernote.ui.helper.ShareUtils;
import com.evernote.util.AppComponents;
import com.evernote.util.FeatureFlags;

import logging.Logger2;

/**
 * Shares a note through another app (started after a web clip is saved, "EXTRA_SHARE_TYPE" 1):
 * it makes the note's public link (sharing the note on the service, off the main thread) and
 * opens the chooser of ShareUtils with it as text. The screen closes when the share starts
 * (ShareUtils finishes its host), is cancelled or fails.
 */
public class ShareDialogActivity extends BetterFragmentActivity implements ShareUtils.ShareHost,
        DialogInterface.OnCancelListener {

    protected static final Logger2 LOGGER = new Logger2(ShareDialogActivity.class.getSimpleName(), null);

    private ShareUtils shareUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String noteGuid = getIntent().getStringExtra("GUID");
        final String linkedNotebookGuid = getIntent().getStringExtra("LINKED_NB");
        final BaseAccount account = getAccount();
        // a public link only where the account's profile offers public links (not in China)
        if (savedInstanceState != null || TextUtils.isEmpty(noteGuid) || account == null
                || !AppComponents.features().isEnabled(FeatureFlags.Feature.PUBLIC_LINKS, account)) {
            finish();
            return;
        }
        shareUtils = new ShareUtils(this, account);
        shareUtils.showLoadingDialog(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String link = null;
                try {
                    link = shareUtils.startSharingNote2(noteGuid, linkedNotebookGuid);
                } catch (Exception e) {
                    LOGGER.error("can't share the note", e);
                }
                final String url = link;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        if (url == null) {
                            shareUtils.showShareFailure();
                            finish();
                            return;
                        }
                        Intent send = new Intent(Intent.ACTION_SEND);
                        send.setType("text/plain");
                        send.putExtra(Intent.EXTRA_TEXT, url);
                        shareUtils.shareViaIntent(send, true, ShareDialogActivity.this, ShareDialogActivity.this,
                                "text/plain", null);
                    }
                });
            }
        }, "ShareDialogActivity").start();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        finish();
    }

    @Override
    protected void onDestroy() {
        if (shareUtils != null) {
            shareUtils.onDestroy2();
        }
        super.onDestroy();
    }
}
