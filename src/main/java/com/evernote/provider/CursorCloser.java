/*
 * RxJava consumer that closes every cursor it receives, for releasing cursors at the end of a
 * stream.
 */
package com.evernote.provider;

import android.database.Cursor;

class CursorCloser implements io.reactivex.functions.Consumer<Cursor> {

    CursorCloser() {

    }

    @Override
    public void accept(Cursor cursor) throws Exception {
        cursor.close();
    }
}
