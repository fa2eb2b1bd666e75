/*
 * Entry points for two query builders that share ProviderQuery's projection, selection and sort
 * settings. SqlQuery targets a table name, runs directly on the account's SQLite database, and
 * adds distinct, group by and limit. UriQuery targets a Uri and runs through the account's
 * NoteQueryHelper. Each builder can return a CursorFetcher synchronously or an Observable of
 * results converted by a StringConverter.
 */
package com.evernote.provider;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.evernote.client.BaseAccount;

import database.DatabaseScheduler;
import io.reactivex.Observable;
import logging.Logger2;
import query.CursorFetcher;
import query.ProviderQuery;
import query.StringConverter;

public class ProviderQueries {

    protected static final Logger2 LOG = Logger2.forClass(ProviderQueries.class);
    public static final int NO_FLAGS = 0;

    public static SqlQuery query(String table) {
        return (SqlQuery) new SqlQuery().from(table);
    }

    public static UriQuery uriQuery(Uri uri) {
        return (UriQuery) new UriQuery().from(uri);
    }

    public static class SqlQuery extends ProviderQuery<SqlQuery, String> {

        private boolean distinct;
        private String groupBy;
        private String limit;

        @Override
        protected SqlQuery self() {
            return this;
        }

        @Override
        public Cursor query(Object db) {
            // A null database gives a null cursor instead of an exception. The having clause is
            // always null, and limit is passed as the string SQLiteDatabase.query takes, so
            // limit(20) stores "20".
            return db == null
                ? null : ((SQLiteDatabase) db).query(distinct, target, projection, selection, selectionArgs, groupBy, null, sortOrder, limit);
        }

        public SqlQuery groupBy(String groupBy) {
            // checkNotSet receives the current value before it is replaced, so a repeated groupBy
            // call goes through that check; limit is handled the same way.
            checkNotSet(this.groupBy, "groupBy");
            this.groupBy = groupBy;
            return this;
        }

        public SqlQuery distinct() {
            this.distinct = true;
            return this;
        }

        public SqlQuery limit(int limit) {
            checkNotSet(this.limit, "limit");
            this.limit = Integer.toString(limit);
            return this;
        }

        /**
         * A null account, or any failure to open the database, is logged and falls back to
         * toFetcher with a null target instead of throwing.
         */
        public CursorFetcher execute(BaseAccount account) {
            SQLiteDatabase db = null;
            try {
                db = account.getDatabase().getWritableDatabase();
            } catch (Exception ex) {
                LOG.error("Failed to open db", ex);
            }
            return db == null ? toFetcher(null) : CursorFetcher.of(query(db));
        }

        /**
         * Returns an empty Observable for a null or invalid account, or for a database that cannot
         * be opened. Otherwise the observation is subscribed on the scheduler tied to this
         * database.
         */
        public final <ResultT> Observable<ResultT> executeAsync(BaseAccount account, StringConverter<ResultT> converter) {
            if (account == null || !account.isValid()) {
                return Observable.empty();
            }
            SQLiteDatabase db = null;
            try {
                db = account.getDatabase().getWritableDatabase();
            } catch (Exception ex) {
                LOG.error("Failed to open db", ex);
            }
            return db == null
                ? Observable.empty()
                : observe(db, converter).subscribeOn(DatabaseScheduler.forDatabase(db));
        }
    }

    public static class UriQuery extends ProviderQuery<UriQuery, Uri> {

        @Override
        protected UriQuery self() {
            return this;
        }

        /**
         * The target must be a NoteQueryHelper; any other object makes the cast throw
         * ClassCastException.
         */
        @Override
        public Cursor query(Object target) {
            return runQuery((NoteQueryHelper) target);
        }

        /**
         * A null or invalid account yields a CursorFetcher holding a null cursor; otherwise the
         * query goes through the account's NoteQueryHelper.
         */
        public CursorFetcher execute(BaseAccount account) {
            if (account == null || !account.isValid()) {
                return new CursorFetcher(null);
            }
            return toFetcher(account.getNoteQueryHelper());
        }

        /**
         * Unlike SqlQuery.executeAsync, this method sets no scheduler, so the thread used depends
         * on observe and on the subscriber.
         */
        public <ResultT> Observable<ResultT> executeAsync(BaseAccount account, StringConverter<ResultT> converter) {
            if (account == null || !account.isValid()) {
                return Observable.empty();
            }

            return observe(account.getNoteQueryHelper(), converter);
        }

        public UriQuery uri(Uri uri) {
            return from(uri);
        }

        public Cursor runQuery(NoteQueryHelper queryHelper) {
            // Passes the Uri target and the shared settings; distinct, group by and limit do not
            // exist on this builder.
            return queryHelper.query(target, projection, selection, selectionArgs, sortOrder);
        }
    }
}
