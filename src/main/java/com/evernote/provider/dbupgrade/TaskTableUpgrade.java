/*
 * Keeps the "task" table, which holds both lists and tasks. Rows with data_type 1 act as lists,
 * and rows with data_type 0 point to a list through task_list_id. Creating the table also installs
 * a trigger that keeps a task's copy of its list title current, and adds a default list row when
 * it is missing. upgrade reruns this creation and then adds columns chosen by version. Any
 * exception in upgrade is logged and not rethrown.
 */
package com.evernote.provider.dbupgrade;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import logging.Logger2;
import com.evernote.Evernote;
import com.obnevio.evertask.R;

public class TaskTableUpgrade {

    private static final String TASK_LIST_NAME_TRIGGER_NAME = "task_list_name_trigger";


    static final Logger2 LOGGER = Logger2.getLogger(TaskTableUpgrade.class);

    /**
     * After the title of a data_type 1 row changes, the trigger writes the new title into
     * task_list_title of every data_type 0 row whose task_list_id equals that row's guid. IF NOT
     * EXISTS makes a repeat call do nothing.
     */
    private static void addTrigger(SQLiteDatabase db) {
        LOGGER.debug("Add trigger for task.",null);
        String sql = "CREATE TRIGGER IF NOT EXISTS " + TASK_LIST_NAME_TRIGGER_NAME + " AFTER UPDATE OF title ON task FOR EACH ROW" +
                " WHEN new.data_type==1" +
                " BEGIN" +
                " UPDATE task SET task_list_title=new.title WHERE data_type=0 AND task_list_id=new.guid;" +
                " END;";
        db.execSQL(sql);
    }

    public static void createTable(SQLiteDatabase db) throws SQLException {
        createTableIfNotExist(db,"task");
    }

    /**
     * The order matters: the trigger and the default row both refer to the task table, so it is
     * created first. upgrade also calls this, so the default-list check runs on every upgrade.
     */
    private static void createTableIfNotExist(SQLiteDatabase db, String tableName) {
        LOGGER.debug("Create task table.",null);
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE");
        sb.append(" IF NOT EXISTS ");
        sb.append(tableName);
        sb.append(" (");
        sb.append("guid").append(" VARCHAR (36) NOT NULL PRIMARY KEY,");
        sb.append("task_list_id").append(" VARCHAR (36),");
        sb.append("task_list_title").append("  VARCHAR (100),");
        sb.append("parent_id").append(" VARCHAR (36) DEFAULT ('')" + ",");
        sb.append("title").append(" VARCHAR (100) NOT NULL,");
        sb.append("description").append(" VARCHAR (200),");
        sb.append("due_time").append(" INTEGER DEFAULT (-1),");
        sb.append("reminder_time").append(" INTEGER DEFAULT (-1),");
        sb.append("create_time").append(" INTEGER NOT NULL DEFAULT (strftime('%s', 'now')*1000),");
        sb.append("updated_time").append(" INTEGER NOT NULL DEFAULT (strftime('%s', 'now')*1000),");
        sb.append("task_state").append(" INTEGER DEFAULT (").append(1).append("),");
        sb.append("finished_time").append(" INTEGER DEFAULT (-1)" + ",");
        sb.append("data_type").append(" INTEGER NOT NULL,");
        sb.append("sort_index").append(" INTEGER,");
        sb.append("sort_type").append(" INTEGER,");
        sb.append("sync_time").append(" INTEGER DEFAULT (-1) NOT NULL,");
        sb.append("sync_state").append(" INTEGER DEFAULT (").append(-1).append(") NOT NULL,");
        sb.append("dirty").append(" INTEGER DEFAULT (").append(1).append(") NOT NULL,");
        sb.append("active").append(" INTEGER DEFAULT (").append(0).append(") NOT NULL,");
        sb.append("special_list_type").append(" INTEGER DEFAULT (").append(1).append(") NOT NULL,");
        sb.append("important_level").append(" INTEGER DEFAULT (0) NOT NULL,");
        sb.append("reminder_type").append(" INTEGER,");
        sb.append("is_include_time_in_due_time").append(" INTEGER,");
        sb.append("rule_id").append(" VARCHAR (200),");
        // priority_level is the last column, so it has no trailing comma before the closing
        // parenthesis.
        sb.append("priority_level").append(" INTEGER DEFAULT (0)");
        sb.append(");");
        db.execSQL(sb.toString());
        addTrigger(db);
        insertDefaultTaskList(db);
    }

    /**
     * COUNT(*) always returns exactly one row, so moveToFirst followed by getInt(0) reads the
     * count. If the query throws, the error is logged and exist stays false, so the insert is
     * still tried. The inserted row has guid "default", a title from the task_inbox string
     * resource and millisecond timestamps. It has data_type 1, so it is a list; dirty is 1 and
     * special_list_type is 1.
     */
    private static void insertDefaultTaskList(SQLiteDatabase db) {
        LOGGER.debug("Create default task list.",null);
        boolean exist = false;
        try {
            try (Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM task WHERE guid=\"default\"", null)) {
                cursor.moveToFirst();
                exist = cursor.getInt(0) > 0;
            }
        } catch (Exception e) {
            LOGGER.error(e.getMessage(),null);
        }
        if (!exist) {
            StringBuilder sb = new StringBuilder();
            sb.append("INSERT INTO task (guid, title, create_time,updated_time, data_type, dirty, special_list_type) VALUES(\"default\", \"");
            sb.append(Evernote.getAppContext().getString(R.string.task_inbox)).append("\", ");
            sb.append(System.currentTimeMillis()).append(", ");
            sb.append(System.currentTimeMillis()).append(", ");
            sb.append(1).append(", ");
            sb.append(1).append(", ");
            sb.append(1).append(");");
            db.execSQL(sb.toString());
        }
    }

    /**
     * Any exception is logged and dropped, so the caller sees success even when a statement fails.
     */
    public static void upgrade(SQLiteDatabase db, int oldVersion) throws SQLException {
        try {
            String tableName = "task";
            createTableIfNotExist(db,tableName);
            // From 141 up, only priority_level is added; from 136 to 140, rule_id,
            // is_include_time_in_due_time and reminder_type are added; below 136, nothing is
            // added. If the table was created just above, it already has these columns, so ALTER
            // throws a duplicate-column error, which the catch logs.
            if (oldVersion>= 141) {
                db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN priority_level INTEGER;");
            } else if(oldVersion >= 136) {
                db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN rule_id VARCHAR (36);");
                db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN is_include_time_in_due_time INTEGER;");
                db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN reminder_type INTEGER;");
            }
        }catch (Exception e){
            e.printStackTrace();
            LOGGER.error(e,null);
        }
    }

}
