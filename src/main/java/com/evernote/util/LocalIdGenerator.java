package com.evernote.util;

import android.database.Cursor;
import android.net.Uri;

import com.evernote.client.BaseAccount;
import com.evernote.publicinterface.ProviderContract;

/**
 * Generates local ids which are greater than any existing id in the outbound message tables of the account.
 */
public class LocalIdGenerator {

    /**
     * Guards lastId, so parallel callers never get the same id.
     */
    private static final Object lock = new Object();

    /**
     * -1 means not loaded yet; the next call then reads the current maximum from the database.
     */
    private static long lastId = -1L;

    /**
     * Query the max local id in the account db.
     *
     * @param account  account to query
     * @param uri      uri of the table, e.g.
     *                 {@link ProviderContract.OutboundMessagesUris#OUTBOUND_MESSAGES_URI} or
     *                 {@link ProviderContract.OutboundMessageThreadChangesUris#OUTBOUND_MESSAGE_THREAD_CHANGES_URI}
     * @param idColumn the name of the id column
     * @return the max id, or -1 if nothing was found
     */
    private static long queryMaxId(BaseAccount account, Uri uri, final String idColumn) {
        long maxId = -1L;
        Cursor c = null;
        try {
            c = account.getContentHelper().query(uri, new String[]{"MAX(" + idColumn + ")"}, null, null, null);

            if (c != null && c.moveToFirst()) {
                // MAX of an empty table is SQL NULL, which getLong returns as 0.
                maxId = c.getLong(0);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return maxId;
    }

    public static void resetCachedId() {
        // Synchronized on lock; after this the next nextId reads the tables again.
        synchronized (lock) {
            lastId = -1L;
        }
    }

    /**
     * @param account the account whose tables are queried on first use
     * @return the next local id
     */
    public static long nextId(BaseAccount account) {
        synchronized (lock) {
            // The tables are queried only on the first call; later ids are counted up in memory,
            // so rows added elsewhere are not seen.
            if (lastId == -1L) {
                long maxId_messages = queryMaxId(account, ProviderContract.OutboundMessagesUris.OUTBOUND_MESSAGES_URI, "id");
                long maxId_changes = queryMaxId(account, ProviderContract.OutboundMessageThreadChangesUris.OUTBOUND_MESSAGE_THREAD_CHANGES_URI, "id");
                // Taking the max with 0 makes the first id at least 1, even when both queries
                // return -1.
                lastId = Math.max(0L, Math.max(maxId_messages, maxId_changes)) + 1L;
            }
            else {
                lastId = lastId + 1L;
            }
            return lastId;
        }
    }
}
