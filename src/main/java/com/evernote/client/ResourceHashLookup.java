package com.evernote.client;

import android.database.Cursor;

import androidx.annotation.Nullable;

import logging.Logger2;

/**
 * Finds the note that holds a resource with a given content hash (hex, as attachment links carry
 * it), among the account's own notes ("resources") or its linked notes ("linked_resources").
 */
public final class ResourceHashLookup {

    private static final Logger2 LOGGER = Logger2.forClass(ResourceHashLookup.class);

    private final BaseAccount account;

    ResourceHashLookup(BaseAccount account) {
        this.account = account;
    }

    /** The linked note holding a resource with this hash, or null. */
    @Nullable
    public String findLinkedNoteGuid(@Nullable String resourceHash) {
        return findNoteGuid(resourceHash, true);
    }

    /** The note (a linked one when isLinked) holding a resource with this hash, or null. */
    @Nullable
    public String findNoteGuid(@Nullable String resourceHash, boolean isLinked) {
        if (resourceHash == null) {
            return null;
        }
        String table = isLinked ? "linked_resources" : "resources";
        Cursor cursor = null;
        try {
            cursor = account.getDatabase().getReadableDatabase().rawQuery(
                    "SELECT note_guid FROM " + table + " WHERE lower(hex(hash)) = ? LIMIT 1",
                    new String[]{resourceHash.toLowerCase(java.util.Locale.US)});
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (Exception e) {
            LOGGER.error("findNoteGuid()::error", e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
