/*
 * RxJava predicate that passes only cursors with rows and closes each cursor it rejects, so
 * filtered-out cursors are released while accepted ones stay open for the next stage.
 */
package com.evernote.provider;

import android.database.Cursor;

class NonEmptyCursorPredicate implements io.reactivex.functions.Predicate<Cursor> {

    NonEmptyCursorPredicate() {
    }

    @Override
    public boolean test(Cursor cursor) throws Exception {
        boolean nonEmpty = false;
        try {
            nonEmpty = cursor.getCount() > 0;
        } finally {
            // Also runs when getCount throws, because nonEmpty is still false, so a failing cursor
            // is closed before the exception propagates.
            if (!nonEmpty) {
                cursor.close();
            }
        }
        return nonEmpty;
    }
}
