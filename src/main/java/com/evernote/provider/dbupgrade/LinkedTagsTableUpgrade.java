/*
 * Creates and upgrades linked_tags_table, whose rows are keyed by guid together with
 * linked_notebook_guid and indexed on linked_notebook_guid. createTable knows layouts 86 and 141,
 * which are the same. upgrade builds linked_tags_table_new and copies the old rows into it. For
 * the active account, it then rewrites tags in that account's business linked notebooks before
 * dropping the old table and renaming the new one. Version 86 is the only one that migrates; 141
 * throws in migrateRows and other versions throw in createTable, in both cases before the old
 * table is dropped.
 */
package com.evernote.provider.dbupgrade;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.media.a_2;
import android.support.v4.media.c_2;
import android.support.v4.media.session.e_2;

import androidx.appcompat.widget.b_2;

import com.evernote.client.AppAccountInfo;
import com.evernote.util.AppComponents;

import app.util.CommonUtils;

import java.util.HashSet;

public final class LinkedTagsTableUpgrade {
    private static void createTable(SQLiteDatabase database, String tableName, int version) throws SQLException {
        if (version == 86) {
            StringBuilder builder = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (").append("guid").append(" VARCHAR(36),");
            CommonUtils.appendFour(builder, "parent_guid", " VARCHAR(36),", "name", " VARCHAR(100) NOT NULL,");
            CommonUtils.appendFour(builder, "usn", " INTEGER NOT NULL,", "dirty", " INTEGER NOT NULL,");
            CommonUtils.appendFour(builder, "linked_notebook_guid", " VARCHAR(36),", "id_type", " INTEGER DEFAULT 0,PRIMARY KEY (");
            // The composite key lets one tag guid appear once per linked notebook.
            database.execSQL(e_2.appendAndBuild(builder, "guid", ",", "linked_notebook_guid", "));"));
            // The index name is global, so it is dropped first to make sure it is rebuilt on the
            // table just created.
            database.execSQL("DROP INDEX IF EXISTS linked_tags_table_linked_notebook_guid");
            StringBuilder indexBuilder = new StringBuilder();
            indexBuilder.append("CREATE INDEX IF NOT EXISTS ");
            indexBuilder.append("linked_tags_table_linked_notebook_guid");
            CommonUtils.appendFour(indexBuilder, " ON ", tableName, " (", "linked_notebook_guid");
            b_2.appendAndExec(indexBuilder, ");", database);
        } else if (version == 141) {
            StringBuilder builder = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (").append("guid").append(" VARCHAR(36),");
            CommonUtils.appendFour(builder, "parent_guid", " VARCHAR(36),", "name", " VARCHAR(100) NOT NULL,");
            CommonUtils.appendFour(builder, "usn", " INTEGER NOT NULL,", "dirty", " INTEGER NOT NULL,");
            CommonUtils.appendFour(builder, "linked_notebook_guid", " VARCHAR(36),", "id_type", " INTEGER DEFAULT 0,PRIMARY KEY (");
            database.execSQL(e_2.appendAndBuild(builder, "guid", ",", "linked_notebook_guid", "));"));
            database.execSQL("DROP INDEX IF EXISTS linked_tags_table_linked_notebook_guid");
            StringBuilder indexBuilder = new StringBuilder();
            indexBuilder.append("CREATE INDEX IF NOT EXISTS ");
            indexBuilder.append("linked_tags_table_linked_notebook_guid");
            CommonUtils.appendFour(indexBuilder, " ON ", tableName, " (", "linked_notebook_guid");
            b_2.appendAndExec(indexBuilder, ");", database);
        } else {
            throw new RuntimeException(a_2.concat("Please write the upgrade routine for version:", version));
        }
    }

    public static void createTable(SQLiteDatabase database) throws SQLException {
        // Fresh installs get the 141 layout.
        createTable(database, "linked_tags_table", 141);
    }

    private static void migrateRows(SQLiteDatabase database, String tableName, int version) {
        if (version != 86) {
            throw new RuntimeException(a_2.concat("Please write the upgrade routine for version:", version));
        }
        StringBuilder builder = new StringBuilder("INSERT INTO ").append(tableName).append(" SELECT ").append("guid").append(", ");
        CommonUtils.appendFour(builder, "parent_guid", ", ", "name", ", ");
        CommonUtils.appendFour(builder, "usn", ", ", "dirty", ", ");
        c_2.appendWithNumber(builder, "linked_notebook_guid", ", ", 0, " AS ");
        database.execSQL(builder.append("id_type").append(" FROM ").append("linked_tags_table").toString());
        // Without an active account the copied rows are left as they are.
        AppAccountInfo current = AppComponents.accountManager().hasActiveAccount()
                ? AppComponents.accountManager().getActiveAccount().getInfo() : null;
        if (current != null) {
            // Tags in the account's business notebooks are kept once per guid, keyed by the business id.
            int businessId = current.getBusinessId();
            String[] columns = {c_2.concat(tableName, ".", "guid"), c_2.concat(tableName, ".", "linked_notebook_guid")};
            HashSet seenGuids = new HashSet();
            Cursor cursor = null;
            try {
                // No order is given, so which of a guid's rows comes first, and is kept, depends
                // on the database.
                cursor = database.query(tableName + " JOIN linked_notebooks ON " + tableName + ".linked_notebook_guid=linked_notebooks.guid", columns, "linked_notebooks.business_id=?", new String[]{String.valueOf(businessId)}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        // For tag g in notebooks A and B with business id 7, row (g, A) becomes
                        // (g, 7) with id_type 1 and row (g, B) is deleted.
                        if (!seenGuids.contains(cursor.getString(0))) {
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("id_type", (Integer) 1);
                            contentValues.put("linked_notebook_guid", Integer.valueOf(businessId));
                            database.update(tableName, contentValues, "guid=? AND linked_notebook_guid=?", new String[]{cursor.getString(0), cursor.getString(1)});
                            seenGuids.add(cursor.getString(0));
                        } else {
                            database.delete(tableName, "guid=? AND linked_notebook_guid=?", new String[]{cursor.getString(0), cursor.getString(1)});
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                // The cursor is closed even if an update or delete throws.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    public static void upgrade(SQLiteDatabase database, int version) throws SQLException {
        // Build, empty, fill, then swap: the old table is dropped only after migrateRows succeeds.
        createTable(database, "linked_tags_table_new", version);
        database.execSQL("DELETE FROM linked_tags_table_new;");
        migrateRows(database, "linked_tags_table_new", version);
        database.execSQL("DROP TABLE linked_tags_table");
        database.execSQL("ALTER TABLE linked_tags_table_new RENAME TO linked_tags_table");
    }
}
