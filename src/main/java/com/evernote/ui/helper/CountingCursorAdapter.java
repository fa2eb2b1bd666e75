/*
 * Counts linked-notebook rows for the account. On the UI thread getCount3 defers to the inherited
 * queryCount. Otherwise it reuses the size of the open cursor. If no cursor is open, or reading it
 * throws, it queries the provider's count path under the linked notebooks uri that the constructor
 * sets.
 */
package com.evernote.ui.helper;

import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.evernote.client.BaseAccount;
import com.evernote.publicinterface.ProviderContract;

import logging.Logger2;

public class CountingCursorAdapter extends NotebookCursorAdapter {

    protected static final Logger2 LOG13 = Logger2.getLogger(CountingCursorAdapter.class);

    public CountingCursorAdapter(@NonNull final BaseAccount account) {
        super(account);
        this.uri = ProviderContract.LinkedNotebooksUris.LINKED_NOTEBOOKS_URI;
    }

    public int getCount3(boolean uiThread) {
        if (uiThread) {
            return queryCount();
        } else if (cursor != null && !cursor.isClosed()) {
            try {
                // A failure here is only logged, so control falls through to the provider count
                // query.
                return cursor.getCount();
            } catch (Exception ex) {
                LOG13.error("getCount() failed mCursor: ", ex);
            }
        }

        Uri countUri;
        if (uiThread) {
            countUri = uri.buildUpon().appendEncodedPath("count").build();
        } else {
            countUri = uri.buildUpon().appendEncodedPath("count/false").build();
        }

        Cursor countCursor = null;
        try {
            countCursor = account.getProvider().query(countUri, null, null, null, null);
            // A null, empty or failing result ends at the final return of 0, and the finally block
            // closes the count cursor on every path.
            if (countCursor != null && countCursor.moveToFirst()) {
                return countCursor.getInt(0);
            }
        } catch (Exception e) {
            LOG13.error("getCountBySql() : failed ", e);
        } finally {
            if (countCursor != null) {
                countCursor.close();
            }
        }
        return 0;
    }
}
