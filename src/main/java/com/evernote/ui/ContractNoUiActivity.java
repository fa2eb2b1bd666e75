package com.evernote.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.evernote.client.BaseAccount;
import com.evernote.util.AppComponents;

import app.space.LinkUtils;
import logging.Logger2;
import navigation.ActivityIntents;

/**
 * An activity without a window that carries out a link request and finishes: for
 * "com.obnevio.action.OPEN_NOTE_LINK" (a note link forwarded by URIBrokerActivity) the link is
 * resolved off the UI thread by {@link NoteViewCallable}, which opens the note (or shows a toast)
 * and finishes this activity.
 */
public class ContractNoUiActivity extends BetterActivity {

    protected static final Logger2 LOGGER = Logger2.create(ContractNoUiActivity.class);

    public static final String ACTION_OPEN_NOTE_LINK = "com.obnevio.action.OPEN_NOTE_LINK";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String action = intent != null ? intent.getAction() : null;
        if (!ACTION_OPEN_NOTE_LINK.equals(action)) {
            LOGGER.warn("ContractNoUiActivity: unsupported action " + action, null);
            finish();
            return;
        }
        final BaseAccount account = getAccount();
        final Uri data = intent.getData();
        final Intent request = new Intent(intent);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    LinkUtils.NoteLocator locator = LinkUtils.parseNoteLink(account, data);
                    if (locator == null) {
                        LOGGER.warn("ContractNoUiActivity: not a note link " + data, null);
                        finish();
                        return;
                    }
                    new NoteViewCallable(ContractNoUiActivity.this, locator, request).call();
                } catch (Exception e) {
                    LOGGER.error("ContractNoUiActivity: open note link failed", e);
                    finish();
                }
            }
        }, "ContractNoUiActivity").start();
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    /**
     * Opens the note of the locator in the note viewer (started on the UI thread). Returns false
     * when the locator names no note.
     */
    public boolean openNote(BaseAccount account, LinkUtils.NoteLocator locator) {
        if (locator == null || locator.noteGuid == null) {
            return false;
        }
        Intent view = new Intent(getIntent());
        view.setAction(Intent.ACTION_VIEW);
        view.setData(null);
        view.setClass(this, ActivityIntents.ActivityRouter.getNoteViewerActivity());
        view.putExtra("NOTE_GUID", locator.noteGuid);
        AppComponents.accountManager().addAccountExtraToIntent(view, account);
        runOnUiThread(new StartActivityRunnable(this, view));
        return true;
    }
}
