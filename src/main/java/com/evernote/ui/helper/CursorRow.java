/*
 * Copies every column of a cursor's current row into memory, so the values stay readable after the
 * cursor moves or closes. fromCursor maps each column by its SQLite type, and CONVERTER lets query
 * results be turned into lists of these rows.
 */
package com.evernote.ui.helper;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import query.StringConverter;

public class CursorRow {

    public static final StringConverter<CursorRow> CONVERTER = new StringConverter<CursorRow>() {
        @Override
        @Nullable
        public CursorRow convert(@NonNull Cursor cursor) {
            return CursorRow.fromCursor(cursor);
        }
    };

    private Object[] values;
    private byte[][] blobs;

    private CursorRow() {
    }

    protected static CursorRow fromCursor(Cursor cursor) {
        final int numOfColumns = cursor.getColumnCount();
        CursorRow cursorRow = new CursorRow();
        cursorRow.values = new Object[numOfColumns];

        // Integers are stored as Long and floats as Double, and null columns leave their slot
        // null. Blobs go to a separate array that is created only when the first blob appears and
        // is indexed by the same column numbers.
        for (int idx = 0; idx < numOfColumns; ++idx) {
            switch (cursor.getType(idx)) {
                case Cursor.FIELD_TYPE_STRING:
                    cursorRow.values[idx] = cursor.getString(idx);
                    break;
                case Cursor.FIELD_TYPE_INTEGER:
                    cursorRow.values[idx] = cursor.getLong(idx);
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    cursorRow.values[idx] = cursor.getDouble(idx);
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    if (cursorRow.blobs == null) {
                        cursorRow.blobs = new byte[numOfColumns][];
                    }
                    cursorRow.blobs[idx] = cursor.getBlob(idx);
                    break;
            }
        }

        return cursorRow;
    }

    public String getString(int idx) {
        return (String) values[idx];
    }

    /**
     * Throws ClassCastException if the column was not an integer, and NullPointerException if it
     * was null.
     */
    public int getInt(int idx) {
        return ((Long) values[idx]).intValue();
    }
}
