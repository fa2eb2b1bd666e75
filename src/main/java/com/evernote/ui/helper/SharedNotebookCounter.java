package com.evernote.ui.helper;

import android.database.Cursor;

import com.evernote.client.BaseAccount;
import com.evernote.publicinterface.ProviderContract;

import logging.Logger2;

/** Counts the notebooks shared with the account (its linked notebooks). */
public class SharedNotebookCounter {
    private static final Logger2 LOG = new Logger2("SharedNotebookCounter", null);

    private final BaseAccount account;

    public SharedNotebookCounter(BaseAccount account) {
        this.account = account;
    }

    /** The number of linked notebooks, or -1 when they cannot be counted. */
    public int queryCount() {
        Cursor cursor = null;
        try {
            cursor = account.getProvider().query(ProviderContract.LinkedNotebooksUris.LINKED_NOTEBOOKS_URI,
                    new String[]{"guid"}, null, null, null);
            return cursor == null ? -1 : cursor.getCount();
        } catch (Exception e) {
            LOG.error("queryCount - failed", e);
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Nothing is kept open between counts. */
    public void close() {
    }
}
