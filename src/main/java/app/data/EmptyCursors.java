/*
 * Holds one shared cursor with zero rows, built on the zero-valued base cursor.
 */
package app.data;

import android.database.Cursor;

public class EmptyCursors {
    // A cursor without any rows
    public static final Cursor EMPTY_CURSOR = new AbstractEmptyCursor() {
        @Override
        public int getCount() {
            return 0;
        }
    };
}
