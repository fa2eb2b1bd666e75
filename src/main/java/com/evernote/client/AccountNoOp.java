/*
 * A placeholder account that holds no data. It hands out a fixed info object and empty
 * preferences, and any attempt to open either of its databases fails.
 */
package com.evernote.client;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;

import com.evernote.util.EmptySharedPreferences;

import java.io.IOException;

/**
 * An implementation of {@link BaseAccount} that does nothing.
 */
final class AccountNoOp extends BaseAccount {

    /**
     * The constructor is private, so this is the only instance.
     */
    public static final AccountNoOp INSTANCE = new AccountNoOp();

    private AccountNoOp() {
        super(0, false, false);
    }

    @Override
    public void invalidate() {

    }

    @NonNull
    @Override
    protected AppAccountInfo createInfo() {
        return BasicTierClickListener.INSTANCE;
    }

    @NonNull
    @Override
    protected SQLiteOpenHelper createDatabase() throws IOException {
        // Callers must be ready for this IOException, because no database is ever built for this
        // account; the secondary database below behaves the same way.
        throw new IOException("AccountNoOp doesn't provide a database");
    }

    @NonNull
    @Override
    protected SQLiteOpenHelper createSecondaryDatabase() throws IOException {
        throw new IOException("AccountNoOp doesn't provide a database");
    }

    @NonNull
    @Override
    protected SharedPreferences getSharedPreferences() {
        return EmptySharedPreferences.INSTANCE;
    }
}
