/*
 * Callable that captures a local search helper, context, table name, selection and database so
 * that getOnlineSearchResult can run later, with its fourth argument fixed to true. It does no
 * work of its own beyond forwarding the call and returning the result unchanged.
 */
package com.evernote.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.Callable;

class SearchCallable implements Callable<Object> {

    final SearchHelper.LocalSearchHelper owner;
    final Context context;
    final String tableName;
    final String selection;
    final SQLiteDatabase database;

    SearchCallable(SearchHelper.LocalSearchHelper localSearchHelper, Context context, String tableName, String selection, SQLiteDatabase database) {
        owner = localSearchHelper;
        this.context = context;
        this.tableName = tableName;
        this.selection = selection;
        this.database = database;
    }

    @Override
    public Object call() throws Exception {
        return owner.getOnlineSearchResult(context, tableName, selection, true, database);
    }
}
