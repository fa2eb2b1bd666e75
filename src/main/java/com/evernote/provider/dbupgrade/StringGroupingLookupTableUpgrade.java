/*
 * Builds the string_grouping_lookup table, which maps single characters to a group character.
 * Characters are taken from a fixed list of code point ranges. A letter maps to its upper-case
 * form unless it already equals that form, and any non-letter maps to "#". createTable accepts 141
 * or 118, creates the table if needed, then always refills it from scratch. upgrade does this only
 * for 118.
 */
package com.evernote.provider.dbupgrade;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import logging.Logger2;

import com.evernote.ui.helper.NoteListCursor;

import java.text.Normalizer;
import java.util.Locale;

public class StringGroupingLookupTableUpgrade {

  static final Logger2 LOGGER = Logger2.getLogger(NoteListCursor.class);

  public static void createTable(SQLiteDatabase db) throws SQLException {
    createTable(db, "string_grouping_lookup", 141);

  }

  /**
   * Deletes all rows first, so refilling never collides with the start_char primary key. All
   * inserts share one transaction, which is committed only if the loop finishes; endTransaction in
   * the finally block rolls back if anything throws.
   */
  private static void fillInTable(SQLiteDatabase db, String tableName) {
    db.delete(tableName, null, null);
    long startTime = System.currentTimeMillis();

    // Unicode code point ranges whose characters get a grouping entry
    int unicode_blocks[][] = {{33, 126}, {161, 255}, {256, 383}, {384, 591},
        {688, 767}, {768, 879}, {880, 1023}, {1024, 1279}, {1280, 1327},
        {1328, 1423}, {1424, 1535}, {1536, 1791}};

    try {
      db.beginTransaction();

      ContentValues cv = new ContentValues(2);
      Locale defLoc = Locale.getDefault();

      for (int[] range : unicode_blocks) {
        // The ranges leave out 0 to 32 and 127 to 160. Every code point is at most 1791, so the
        // cast to char below keeps it intact.
        for (int c = range[0]; c <= range[1]; ++c) {
          if (!Character.isDefined(c)) {
            continue;
          }

          String startC = Character.toString((char)c);
          // Letters group under their upper-case form (letters that already are
          // their own group get no entry); everything else groups under "#".
          String grouping =
              Normalizer.normalize(startC, Normalizer.Form.NFC)
                        .substring(0, 1)
                        .toUpperCase(defLoc);
          // 'a' becomes "A" and is stored as (a, A). 'A' becomes "A", equals itself and is
          // skipped. '5' is not a letter and is stored as (5, #).
          if (Character.isLetter(grouping.charAt(0))) {
            if (grouping.equals(startC)) {
              continue;
            }
          } else {
            grouping = "#";
          }

          cv.put("start_char", startC);
          cv.put("group_char", grouping);
          // SQLiteDatabase.insert returns -1 on failure instead of throwing, so a failed row does
          // not stop the loop.
          db.insert(tableName, null, cv);
        }
      }

      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }

    // Logs the build time in milliseconds.
    LOGGER.info("Time to build string group table: " + (System.currentTimeMillis() - startTime),
        null);
  }

  private static void createTable(SQLiteDatabase db, String tableName, int oldDbVersion) throws SQLException {
    if (oldDbVersion == 141 || oldDbVersion == 118) {
      //add a table for the string grouping table
      db.execSQL(
          new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append(tableName)
              .append(" (").append("start_char").append(" TEXT PRIMARY KEY,")
              .append("group_char").append(" TEXT);").toString());

      fillInTable(db, tableName);
    } else {
      throw new RuntimeException(
          "Please write the upgrade routine for version:" + oldDbVersion);
    }
  }

  private static void migrateRows(SQLiteDatabase db, String newTableName, int oldDbVersion) {
    // Version 118 passes and copies nothing; any other version throws.
    if (oldDbVersion != 118) {
      throw new RuntimeException(
          "Please write the upgrade routine for version:" + oldDbVersion);
    }
  }


  public static void upgrade(SQLiteDatabase db, int oldDbVersion) throws SQLException {
    // Versions other than 118 leave the table unchanged.
    switch (oldDbVersion) {
      case 118:
        createTable(db, "string_grouping_lookup", oldDbVersion);
        break;
    }
  }
}
