/*
 * Creates the "task_rule" table of repeat rules that point to a task and a task group. createTable
 * without a version passes 141, and upgrade passes the old version; both reach the versioned
 * createTable. That method accepts 136 and up and runs CREATE TABLE IF NOT EXISTS, so an existing
 * table keeps its columns as they are.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import logging.Logger2;
public class TaskRuleTableUpgrade {

  static final Logger2 LOGGER = Logger2.getLogger(TaskRuleTableUpgrade.class);

  public static void createTable(SQLiteDatabase db) throws SQLException {
    createTable(db, "task_rule", 141);
  }

  /**
   * strftime('%s', 'now') gives seconds since the Unix epoch, and the factor 1000 turns it into
   * milliseconds, so 1000 seconds is stored as 1000000. The new-row defaults are is_active 0,
   * sync_state -1, dirty 1 and copied_date -1. The key is rule_guide, so each rule id can appear
   * once. The full SQL is logged before it runs.
   */
  private static void createTableIfNotExist(SQLiteDatabase db,String tableName){
    LOGGER.debug("Create task rule  table.",null);
    StringBuilder sb = new StringBuilder();
    sb.append("CREATE TABLE").append(" IF NOT EXISTS ").append(tableName);
    sb.append(" (");
    sb.append("rule_guide").append(" VARCHAR (36) NOT NULL PRIMARY KEY,");
    sb.append("ref_task_guid").append(" VARCHAR (36) NOT NULL,");
    sb.append("ref_task_group_guid").append("  VARCHAR (36) NOT NULL,");
    sb.append("is_active").append(" INTEGER DEFAULT (").append(0).append("),");
    sb.append("created_time").append(" INTEGER NOT NULL DEFAULT (strftime('%s', 'now')*1000),");
    sb.append("repeat_style").append(" INTEGER DEFAULT (").append(0).append("),");
    sb.append("repeat_value").append(" VARCHAR (256),");
    sb.append("repeat_end_style").append(" INTEGER DEFAULT (").append(0).append("),");
    sb.append("repeat_end_value").append(" VARCHAR (256),");
    sb.append("repeat_count").append(" INTEGER,");
    sb.append("sync_time").append(" INTEGER NOT NULL DEFAULT (0),");
    sb.append("sync_state").append(" INTEGER DEFAULT (").append(-1).append(") NOT NULL,");
    sb.append("dirty").append(" INTEGER DEFAULT (").append(1).append(") NOT NULL,");
    sb.append("client_update_time").append(" INTEGER NOT NULL DEFAULT (strftime('%s', 'now')*1000),");
    sb.append("copied_date").append(" INTEGER DEFAULT (-1) NOT NULL);");
    String execSql = sb.toString();
    LOGGER.debug("create task rule table sql:"+execSql,null);
    db.execSQL(execSql);
  }

  public static void upgrade(SQLiteDatabase db, int oldVersion) throws SQLException {
    String tableName = "task_rule";
    createTable(db, tableName, oldVersion);
  }

  /**
   * A version of 135 throws a RuntimeException; 136 and 141 both create the same table.
   */
  public static void createTable(SQLiteDatabase db, String tableName, int version) throws SQLException {
    if (version >= 136) {
      createTableIfNotExist(db,tableName);
    } else {
      throw new RuntimeException("Please write the upgrade routine for version:" + version);
    }
  }
}
