/*
 * Marks the account's one-time EMPTY_TRASH task as done while sync is disabled, then turns sync
 * back on, runs a sync and records a breadcrumb.
 */
package com.evernote.asynctask;

import androidx.fragment.app.Fragment;

import app.debuglog.Breadcrumbs;

import logging.Logger2;

import com.evernote.client.AppAccountInfo;
import com.evernote.client.BaseAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;

public class EmptyTrashAsyncTask extends ProgressAsyncTask<Void, Void, Void> {

    protected static final Logger2 log = Logger2.forClass(EmptyTrashAsyncTask.class);

    private final BaseAccount account;

    public EmptyTrashAsyncTask(BaseAccount account, Fragment anchor) {
        super(anchor);
        this.account = account;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // An account that is not logged in returns before the try, so sync is never stopped or
        // restarted and no breadcrumb is recorded.
        if (!account.isLoggedIn()) {
            log.error("Account is not logged in", null);
            return null;
        }
        try {
            EvernoteService.disableAndStopSync2();
            log.info("Sync disabled", null);
            account.getInfo().markOneTimeTaskDone(AppAccountInfo.OneTimeTask.EMPTY_TRASH);
        } finally {
            EvernoteService.startSync("ExpungeNoteAsyncTask");
            log.info("Sync enabled", null);
            SyncService.syncNow();
            log.info("Sync finished", null);
            Breadcrumbs.recordTrashEmptied();
        }
        return null;
    }
}
