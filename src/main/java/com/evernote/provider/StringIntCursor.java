/*
 * One-row cursor over the search projection built from two strings and an int. getString returns
 * text1 for column 0 and text2 for column 1, getInt returns the icon value for column 2, and any
 * other column gives null or 0. The query helper argument is not kept.
 */
package com.evernote.provider;

import app.data.AbstractEmptyCursor;
import com.evernote.publicinterface.ProviderContract;

class StringIntCursor extends AbstractEmptyCursor {

    final int intValue;
    final String first;
    final String second;

    StringIntCursor(NoteQueryHelper.AccountQueryHelper queryHelper, int icon, String text1, String text2) {
        this.intValue = icon;
        first = text1;
        second = text2;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public String[] getColumnNames() {
        return ProviderContract.SearchProjectionColumns.SEARCH_PROJECTION;
    }

    @Override
    public int getInt(int columnIndex) {
        // Example: getInt(2) returns the icon value, while getInt(0) returns 0 even though column
        // 0 holds text.
        switch (columnIndex) {
            case 2:
                return intValue;

            default:
                return 0;
        }
    }

    @Override
    public String getString(final int columnIndex) {
        switch (columnIndex) {
            case 1:
                return second;

            case 0:
                return first;

            default:
                return null;
        }
    }
}
