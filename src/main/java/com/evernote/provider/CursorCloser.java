package com.evernote.provider;

import android.database.Cursor;

/**
 * Closes each cursor it is given. The lookup argument is not used.
 */
class CursorCloser implements xn.f_2<Cursor> {

    CursorCloser(SearchHelper.LocalSearchHelper.Lookup lookup) {

    }

    @Override
    public void accept(Cursor cursor) throws Exception {
        cursor.close();
    }
}
