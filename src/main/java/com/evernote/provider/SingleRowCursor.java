/*
 * Read-only cursor with exactly one row over the preference columns, holding two ints, a long and
 * a string. Column reads follow fixed rules instead of stored cells. fillWindow copies that row
 * into a CursorWindow so readers that go through a window see the same data, and firstInt also
 * picks the cell type written there.
 */
package com.evernote.provider;

import android.database.CursorWindow;

import androidx.annotation.NonNull;

import app.data.AbstractEmptyCursor;
import com.evernote.publicinterface.ProviderContract;

class SingleRowCursor extends AbstractEmptyCursor {

    final String stringValue;
    final long longValue;
    final int firstInt;
    final int secondInt;

    SingleRowCursor(int firstInt, int secondInt, long longValue, String stringValue) {
        this.firstInt = firstInt;
        this.secondInt = secondInt;
        this.longValue = longValue;
        this.stringValue = stringValue;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public String[] getColumnNames() {
        return ProviderContract.PreferenceUris.PREFERENCE_COLUMNS;
    }

    @Override
    public int getInt(int columnIndex) {
        // Column 0 returns firstInt; every other index, out-of-range ones included, returns
        // secondInt.
        switch (columnIndex) {
            case 0:
                return firstInt;
            case 1:
            default:
                return secondInt;
        }
    }

    @Override
    public long getLong(int columnIndex) {
        // Returns longValue for every column index, just as getString returns stringValue for
        // every index.
        return longValue;
    }

    @Override
    public String getString(int columnIndex) {
        return stringValue;
    }

    @Override
    public void fillWindow(int position, @NonNull CursorWindow window) {
        // Only position 0 exists; any other start position leaves the window untouched.
        if (position < 0 || position >= 1) {
            return;
        }
        // The reference held across the fill keeps the window alive during the copy and is always
        // dropped in finally.
        window.acquireReference();
        try {
            int oldpos = mPos;
            // Setting mPos one before the start lets the first moveToNext land on the requested
            // row; the old position is restored after the copy.
            mPos = position - 1;
            window.clear();
            window.setStartPosition(position);
            int columnNum = getColumnCount();
            window.setNumColumns(columnNum);
            while (moveToNext() && window.allocRow()) {
                for (int i = 0; i < columnNum; i++) {
                    // types 1 and 2 are written from getInt, type 3 from the long value, anything else as a string
                    if (firstInt == 1 || firstInt == 2) {
                        // Example: with firstInt 2 and secondInt 7, column 0 gets 2 and every
                        // other column gets 7, all written as longs.
                        if (!window.putLong(getInt(i), mPos, i)) {
                            // When the window is full, the partly written row is freed, so the
                            // window ends up without it.
                            window.freeLastRow();
                            break;
                        }
                    } else if (firstInt == 3) {
                        if (!window.putLong(longValue, mPos, i)) {
                            window.freeLastRow();
                            break;
                        }
                    } else if (!window.putString(stringValue, mPos, i)) {
                        window.freeLastRow();
                        break;
                    }
                }
            }
            mPos = oldpos;
        } catch (IllegalStateException ex) {
        } finally {
            window.releaseReference();
        }
    }

}
