/*
 * Creates and rebuilds the identities table across layouts 97, 100, 105, 108 and 141. Version 100
 * adds blocked_timestamp, 105 adds event_id and 108 adds photo_last_updated; 141 matches 108.
 * upgrade builds identities_new in the requested layout, empties it and copies rows through
 * migrateRows, then drops identities and renames the new table. migrateRows accepts only 108, so
 * for any other version identities_new is created but the original table is left as it was.
 */
package com.evernote.provider.dbupgrade;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.media.a_2;
import android.text.TextUtils;

public class IdentitiesTableUpgrade {
    private static final String TABLE_NAME = "identities";

    private static void createTable(SQLiteDatabase database, String tableName, int version) throws SQLException {
        if (version == 97) {
            database.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (identity_id INTEGER PRIMARY KEY,contact_id TEXT,name TEXT,contact_type INTEGER,photo_url TEXT,user_id INTEGER,deactivated INTEGER,same_business INTEGER,blocked INTEGER);");
        } else if (version == 100) {
            database.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (identity_id INTEGER PRIMARY KEY,contact_id TEXT,name TEXT,contact_type INTEGER,photo_url TEXT,user_id INTEGER,deactivated INTEGER,same_business INTEGER,blocked_timestamp INTEGER,blocked INTEGER);");
        } else if (version == 105) {
            database.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (identity_id INTEGER PRIMARY KEY,contact_id TEXT,name TEXT,contact_type INTEGER,photo_url TEXT,user_id INTEGER,deactivated INTEGER,same_business INTEGER,blocked_timestamp INTEGER,event_id INTEGER DEFAULT 0,blocked INTEGER);");
        } else if (version == 108) {
            database.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (identity_id INTEGER PRIMARY KEY,contact_id TEXT,name TEXT,contact_type INTEGER,photo_url TEXT,photo_last_updated INTEGER,user_id INTEGER,deactivated INTEGER,same_business INTEGER,blocked_timestamp INTEGER,event_id INTEGER DEFAULT 0,blocked INTEGER);");
        } else if (version == 141) {
            database.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (identity_id INTEGER PRIMARY KEY,contact_id TEXT,name TEXT,contact_type INTEGER,photo_url TEXT,photo_last_updated INTEGER,user_id INTEGER,deactivated INTEGER,same_business INTEGER,blocked_timestamp INTEGER,event_id INTEGER DEFAULT 0,blocked INTEGER);");
        } else {
            throw new RuntimeException(a_2.concat("Please write the upgrade routine for version:", version));
        }
    }

    /**
     * Fresh installs get the 141 layout directly.
     */
    public static void createTable(SQLiteDatabase database) throws SQLException {
        createTable(database, TABLE_NAME, 141);
    }

    private static void migrateRows(SQLiteDatabase database, String tableName, int version) {
        // Only version 108 is accepted, and it copies the existing rows; every other version
        // throws, which stops upgrade() before the old table is dropped.
        if (version != 108) {
            throw new RuntimeException(a_2.concat("Please write the upgrade routine for version:", version));
        }
        // The old table keeps the layout it was made with (97, 100 or 105); each of its columns is
        // in the 108 layout, so exactly those are copied.
        Cursor old = database.rawQuery("SELECT * FROM identities LIMIT 0", null);
        String columns = TextUtils.join(",", old.getColumnNames());
        old.close();
        // Columns that the old table lacks take their defaults; from layout 100, event_id becomes
        // 0 and photo_last_updated stays null.
        database.execSQL("INSERT INTO " + tableName + " (" + columns + ") SELECT " + columns + " FROM identities;");
    }

    public static void createTable(SQLiteDatabase database, int version) throws SQLException {
        // Creates the table straight under its final name for the given version; unknown versions
        // throw.
        createTable(database, TABLE_NAME, version);
    }

    public static void upgrade(SQLiteDatabase database, int version) throws SQLException {
        createTable(database, "identities_new", version);
        // A leftover identities_new from an interrupted run survives CREATE TABLE IF NOT EXISTS,
        // so it is emptied first.
        database.execSQL("DELETE FROM identities_new;");
        migrateRows(database, "identities_new", version);
        database.execSQL("DROP TABLE identities");
        database.execSQL("ALTER TABLE identities_new RENAME TO identities");
    }
}
