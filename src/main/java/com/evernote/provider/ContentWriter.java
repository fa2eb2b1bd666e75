/*
 * Fluent helper that collects column values, a table name and an optional where clause, then runs
 * one insert, update or delete on the account's writable SQLite database. Put methods fill a
 * lazily created ContentValues, while table and where are kept across operations. Every operation
 * clears the collected values in a finally block, whether it succeeds or fails, so each set of
 * values is written once. Checked variants throw, while the OrLog variants and delete log the
 * failure and return a fallback value.
 */
package com.evernote.provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.client.BaseAccount;

import database.DatabaseScheduler;
import logging.Logger2;
import validation.ValidationException;

import java.util.concurrent.Callable;

public class ContentWriter {

    protected static final Logger2 LOG = Logger2.forClass(ContentWriter.class);

    protected ContentValues values;
    protected String table;

    protected String where;
    protected String[] whereArgs;

    private final BaseAccount client;

    private ContentWriter(@NonNull BaseAccount client) {
        this.client = client;
    }

    public static ContentWriter create(@NonNull BaseAccount client) {
        return new ContentWriter(client);
    }

    public ContentWriter putInt(String column, int value) {
        values().put(column, value);
        return this;
    }

    public ContentWriter putString(String column, String value) {
        values().put(column, value);
        return this;
    }

    public ContentWriter putBoolean(String column, boolean value) {
        values().put(column, value);
        return this;
    }

    public ContentWriter table(String table) {
        this.table = table;
        return this;
    }

    /**
     * Called with no selection arguments, selectionArgs is an empty array rather than null, so
     * requireWhere accepts it.
     */
    public ContentWriter where(String selection, String... selectionArgs) {
        this.where = selection;
        this.whereArgs = selectionArgs;
        return this;
    }

    /**
     * Fails validation when the table is unset or empty; every operation runs this check first.
     */
    private void requireTable() throws ValidationException {
        if (TextUtils.isEmpty(table)) {
            throw new ValidationException();
        }
    }

    /**
     * Rejects a where clause that has no argument array. An absent where, or an empty array,
     * passes this check.
     */
    private void requireWhere() throws ValidationException {
        if (!TextUtils.isEmpty(where) && whereArgs == null) {
            throw new ValidationException();
        }
    }

    /**
     * Created on the first put or operation and reused afterwards; operations clear it instead of
     * dropping it.
     */
    private ContentValues values() {
        if (values == null) {
            values = new ContentValues();
        }
        return values;
    }

    private SQLiteDatabase writableDb(BaseAccount account) throws Exception {
        return account.getDatabase().getWritableDatabase();
    }

    /**
     * Returns 0 on any failure, including validation, after logging it. The collected values are
     * cleared even though delete does not use them.
     */
    public int delete() {
        try {
            try {
                requireTable();
                requireWhere();
                return writableDb(client).delete(table, where, whereArgs);
            } finally {
                values().clear();
            }
        } catch (Exception ex) {
            LOG.error("Failed to delete", ex);
        }
        return 0;
    }

    /**
     * Opens the database immediately on the calling thread, but validates and updates only when
     * the Single is subscribed, on the database's scheduler. Values, table and where are read at
     * that moment, so changes made to this writer before subscription are included. If the
     * database cannot be opened, the method returns an error Single instead of throwing.
     */
    public io.reactivex.Single<Integer> updateAsync() {
        final SQLiteDatabase db;
        try {
            db = writableDb(client);
            Callable<Integer> updateCallable = new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    try {
                        requireTable();
                        requireWhere();
                        return db.update(table, values(), where, whereArgs);
                    } finally {
                        values().clear();
                    }
                }
            };
            return io.reactivex.Single.fromCallable(updateCallable)
                       .subscribeOn(DatabaseScheduler.forDatabase(db));
        } catch (Exception e) {
            LOG.error("Failed to open database", e);
            return io.reactivex.Single.error(e);
        }
    }

    /**
     * Returns 0 when update throws, after logging the error; on success it returns the row count
     * from SQLite.
     */
    public int updateOrLog() {
        try {
            return update();
        } catch (Exception ex) {
            LOG.error("Failed to update", ex);
        }
        return 0;
    }

    public int update() throws Exception {
        try {
            requireTable();
            requireWhere();
            return writableDb(client).update(table, values(), where, whereArgs);
        } finally {
            values().clear();
        }
    }

    /**
     * Filters on the column with whereValue as the only argument and sets the same column to
     * value. This replaces any earlier where clause, and the new clause stays set afterwards.
     */
    public void updateColumn(String column, String whereValue, String value) throws Exception {
        where = android.support.v4.media.b_2.concat(column, "=?");
        whereArgs = new String[]{whereValue};
        values().put(column, value);
        update();
    }

    /**
     * Returning -1 on failure matches what SQLiteDatabase.insert returns when a row cannot be
     * inserted, so callers test for one value only.
     */
    public long insertOrLog() {
        try {
            return insert();
        } catch (Exception ex) {
            LOG.error("Failed to insert", ex);
            return -1;
        }
    }

    public long insert() throws Exception {
        try {
            requireTable();
            // The where clause is not used here. With a null nullColumnHack, an insert with no
            // values at all fails in SQLite.
            return writableDb(client).insert(table, null, values());
        } finally {
            values().clear();
        }
    }
}
