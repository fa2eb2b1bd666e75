package com.evernote.ui.helper;

import android.content.ContentValues;
import android.database.Cursor;

import com.evernote.client.BaseAccount;

/** Copies database rows into {@link ContentValues}. */
public final class CursorUtils {

    private CursorUtils() {
    }

    /** Puts every column of the cursor's current row into {@code values}, keeping its type. */
    public static void readCursorRow(Cursor cursor, ContentValues values) {
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            String column = cursor.getColumnName(i);
            switch (cursor.getType(i)) {
                case Cursor.FIELD_TYPE_NULL:
                    values.putNull(column);
                    break;
                case Cursor.FIELD_TYPE_INTEGER:
                    values.put(column, cursor.getLong(i));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    values.put(column, cursor.getDouble(i));
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    values.put(column, cursor.getBlob(i));
                    break;
                default:
                    values.put(column, cursor.getString(i));
                    break;
            }
        }
    }

    /**
     * Drops the columns that only rows of linked (shared) notes have, so the values can be stored
     * as a personal note.
     */
    public static void stripLinkedValues(BaseAccount account, ContentValues values) {
        values.remove("linked_notebook_guid");
        values.remove("linked_notebook_usn");
    }
}
