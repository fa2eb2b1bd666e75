/*
 * Creates and upgrades the table of duplicate remote notebooks. The table is named
 * duplicate_linked_notebooks before version 122 and duplicate_remote_notebooks from then on.
 * createTable knows layouts 110, 122 and 141, each with an index on notebook_guid; 122 and 141 add
 * remote_source and notebook_usn. upgrade picks the source and target names by version and builds
 * a "_new" table. It copies rows only for version 122, then drops the source and renames the new
 * table to the target.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.media.a_2;
import android.support.v4.media.session.e_2;

import androidx.appcompat.widget.b_2;

import app.util.CommonUtils;

import query.CursorFetcher;
import com.evernote.provider.ProviderQueries;
import query.StringConverter;

import util.ApiHelpers;

import java.util.List;

public class DuplicateRemoteNotebooksTableUpgrade {
    private static final int FIRST_CREATED_VERSION = 110;
    private static final String TABLE_NAME_VERSION_8_0 = "duplicate_remote_notebooks";
    private static final String TABLE_NAME_VERSION_PRE_8_0 = "duplicate_linked_notebooks";

    private static void createTable(SQLiteDatabase database, String tableName, int version) throws SQLException {
        if (version == 110) {
            database.execSQL(e_2.appendAndBuild(new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (").append("guid").append(" VARCHAR(36) PRIMARY KEY,"), "usn", " INTEGER NOT NULL,share_name TEXT,share_key TEXT,stack VARCHAR(100),", "notebook_guid", " VARCHAR(36) NOT NULL,permissions INTEGER DEFAULT 0);"));
            // Index names are global in SQLite, so the index is dropped first; otherwise CREATE
            // INDEX IF NOT EXISTS would leave it on the old table instead of the one just built.
            database.execSQL("DROP INDEX IF EXISTS duplicate_remote_notebooks_notebook_guid");
            StringBuilder indexBuilder = new StringBuilder();
            indexBuilder.append("CREATE INDEX IF NOT EXISTS ");
            indexBuilder.append("duplicate_remote_notebooks_notebook_guid");
            CommonUtils.appendFour(indexBuilder, " ON ", tableName, " (", "notebook_guid");
            b_2.appendAndExec(indexBuilder, ");", database);
        } else if (version == 122) {
            StringBuilder builder = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (").append("guid").append(" VARCHAR(36) PRIMARY KEY,");
            CommonUtils.appendFour(builder, "usn", " INTEGER NOT NULL,share_name TEXT,share_key TEXT,stack VARCHAR(100),", "notebook_guid", " VARCHAR(36) NOT NULL,permissions INTEGER DEFAULT 0,");
            database.execSQL(e_2.appendAndBuild(builder, "remote_source", " INTEGER DEFAULT 0,", "notebook_usn", " INTEGER DEFAULT 0);"));
            database.execSQL("DROP INDEX IF EXISTS duplicate_remote_notebooks_notebook_guid");
            StringBuilder indexBuilder = new StringBuilder();
            indexBuilder.append("CREATE INDEX IF NOT EXISTS ");
            indexBuilder.append("duplicate_remote_notebooks_notebook_guid");
            CommonUtils.appendFour(indexBuilder, " ON ", tableName, " (", "notebook_guid");
            b_2.appendAndExec(indexBuilder, ");", database);
        } else if (version == 141) {
            StringBuilder builder = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (").append("guid").append(" VARCHAR(36) PRIMARY KEY,");
            CommonUtils.appendFour(builder, "usn", " INTEGER NOT NULL,share_name TEXT,share_key TEXT,stack VARCHAR(100),", "notebook_guid", " VARCHAR(36) NOT NULL,permissions INTEGER DEFAULT 0,");
            database.execSQL(e_2.appendAndBuild(builder, "remote_source", " INTEGER DEFAULT 0,", "notebook_usn", " INTEGER DEFAULT 0);"));
            database.execSQL("DROP INDEX IF EXISTS duplicate_remote_notebooks_notebook_guid");
            StringBuilder indexBuilder = new StringBuilder();
            indexBuilder.append("CREATE INDEX IF NOT EXISTS ");
            indexBuilder.append("duplicate_remote_notebooks_notebook_guid");
            CommonUtils.appendFour(indexBuilder, " ON ", tableName, " (", "notebook_guid");
            b_2.appendAndExec(indexBuilder, ");", database);
        } else {
            throw new RuntimeException(a_2.concat("Please write the upgrade routine for version:", version));
        }
    }

    /**
     * Fresh installs get the 141 layout under the 8.0 name.
     */
    public static void createTable(SQLiteDatabase database) throws SQLException {
        createTable(database, TABLE_NAME_VERSION_8_0, 141);
    }

    private static void migrateRows(SQLiteDatabase database, String tableName, String sourceTable, int version) {
        // Only version 122 copies rows; every other version rebuilds the table empty.
        if (version != 122) {
            return;
        }
        // The statement selects guid, usn, share_name, share_key, stack, notebook_guid and
        // permissions from the source, and fills the two new columns remote_source and
        // notebook_usn with 0.
        StringBuilder builder = new StringBuilder("INSERT INTO ").append(tableName).append(" SELECT ").append("guid").append(", ");
        CommonUtils.appendFour(builder, "usn", ", share_name, share_key, stack, ", "notebook_guid", ", permissions,  0 AS ");
        CommonUtils.appendFour(builder, "remote_source", ",  0 AS ", "notebook_usn", " FROM ");
        b_2.appendAndExec(builder, sourceTable, database);
    }

    public static void upgrade(SQLiteDatabase database, int version) throws SQLException {
        String targetTable = TABLE_NAME_VERSION_PRE_8_0;
        // Version 110 creates the table under the pre-8.0 name, with no rebuild.
        if (version == FIRST_CREATED_VERSION) {
            createTable(database, TABLE_NAME_VERSION_PRE_8_0, version);
            return;
        }
        String sourceTable = TABLE_NAME_VERSION_8_0;
        if (version == 122) {
            // Reads the names of all tables in the database from sqlite_master.
            List<String> tableNames = ProviderQueries.query("sqlite_master").select("name").where("type='table'").toFetcher(database).toList(StringConverter.STRING);
            boolean hasPreEightTable = tableNames.contains(TABLE_NAME_VERSION_PRE_8_0);
            // Copy from whichever table name exists; the result always gets the 8.0 name.
            if (tableNames.contains(TABLE_NAME_VERSION_8_0) && !hasPreEightTable) {
                targetTable = TABLE_NAME_VERSION_8_0;
            }
            // If only duplicate_linked_notebooks exists, rows copy from it into
            // duplicate_remote_notebooks_new; then it is dropped and the new table becomes
            // duplicate_remote_notebooks.
            sourceTable = targetTable;
            targetTable = TABLE_NAME_VERSION_8_0;
        } else if (version < 122) {
            // Both names are now the pre-8.0 one; createTable accepts no version below 122 other
            // than 110, which returned earlier, so this path throws before anything is dropped.
            sourceTable = TABLE_NAME_VERSION_PRE_8_0;
        } else {
            // Above 122, source and target are both duplicate_remote_notebooks; version 141
            // rebuilds it empty.
            targetTable = TABLE_NAME_VERSION_8_0;
        }
        String newTableName = android.support.v4.media.b_2.concat(targetTable, "_new");
        createTable(database, newTableName, version);
        database.execSQL("DELETE FROM " + newTableName + ";");
        migrateRows(database, newTableName, sourceTable, version);
        // This drops the source table, which for version 122 may be the pre-8.0 table, so the old
        // name does not survive the upgrade.
        database.execSQL("DROP TABLE " + sourceTable);
        ApiHelpers.appendAndExecSql(new StringBuilder().append("ALTER TABLE ").append(newTableName), " RENAME TO ", targetTable, database);
    }
}
