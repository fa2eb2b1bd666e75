/*
 * Reads and writes per-account sync counters: the message max event id, the USN and the business
 * USN, all stored in the sync-state row behind the account's content provider. Getters query one
 * column and return 0 when there is no cursor or no row. Setters update the column and then stamp
 * the account info with the current time as the last USN change.
 */
package com.evernote.client;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;

import logging.Logger2;
import com.evernote.publicinterface.ProviderContract;

public class SyncUsnStore {

    protected static final Logger2 LOG = Logger2.forClass(SyncUsnStore.class);

    /**
     * Only the first row is read, and the cursor is closed in finally even when the query or read
     * throws.
     */
    public static long getMsgMaxEventId(@NonNull final BaseAccount account) {
        Cursor cursor = null;
        try {
            cursor = account.queryProvider().query(ProviderContract.SyncStateUris.SYNC_STATE_URI, new String[]{"msg_max_event_id"}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
            // Zero also covers a null cursor from the provider.
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * returns server USN
     */
    public static int getUsn(@NonNull final BaseAccount account) {
        Cursor cursor = null;
        try {
            cursor = account.queryProvider().query(ProviderContract.SyncStateUris.SYNC_STATE_URI, new String[]{"usn"}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Returned when the cursor is null or has no row.
        return 0;
    }

    /**
     * sets server USN
     *
     * @param account Account
     */
    public static void setUsn(@NonNull final BaseAccount account, int usn) throws Exception {
        LOG.debug("SETTING THE USN IN DB TO: " + usn, null);
        ContentValues values = new ContentValues();
        values.put("usn", usn);
        // The update runs before the timestamp below, so if it throws, the last-change time is
        // left untouched.
        account.updateProvider().update(ProviderContract.SyncStateUris.SYNC_STATE_URI, values, null, null);

        // Drop a marker for how recent the sync state is
        account.getInfo().setLastUsnChange(System.currentTimeMillis());
    }

    /**
     * returns server business USN
     */
    public static int getBusinessUsn(@NonNull final BaseAccount account) {
        Cursor cursor = null;
        try {
            cursor = account.queryProvider().query(ProviderContract.SyncStateUris.SYNC_STATE_URI, new String[]{"business_usn"}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Same fallback as getUsn when the business column yields no row.
        return 0;
    }

    /**
     * sets business server USN
     */
    public static void setBusinessUsn(@NonNull final BaseAccount account, int usn) throws Exception {
        LOG.debug("SETTING THE BUSINESS USN IN DB TO: " + usn, null);
        ContentValues values = new ContentValues();
        values.put("business_usn", usn);
        // As in setUsn, a failed update throws before the last-change time is stamped.
        account.updateProvider().update(ProviderContract.SyncStateUris.SYNC_STATE_URI, values, null, null);

        // Drop a marker for how recent the sync state is
        account.getInfo().setLastUsnChange(System.currentTimeMillis());
    }
}
