package common;

import android.database.sqlite.SQLiteDatabase;

/**
 * SQL building helper of the table upgrades: finishes a statement, runs it, and starts the next.
 */
public final class BuilderExec {
    private BuilderExec() {
    }

    /**
     * Appends first and second to sql, executes the finished statement on db, and returns a new
     * builder that starts with next. E.g. ("DROP TABLE IF EXISTS ", "notes", ";", db, "DELETE FROM ")
     * runs "DROP TABLE IF EXISTS notes;" and returns "DELETE FROM ".
     */
    public static StringBuilder appendExecAndStart(StringBuilder sql, String first, String second,
                                                   SQLiteDatabase db, String next) {
        sql.append(first);
        sql.append(second);
        db.execSQL(sql.toString());
        return new StringBuilder(next);
    }
}
