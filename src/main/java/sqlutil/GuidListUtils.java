package sqlutil;

import android.database.Cursor;
import android.database.DatabaseUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Small helpers for queries over a list of guids. */
public final class GuidListUtils {

    private GuidListUtils() {
    }

    /** The guids as an SQL list, each one escaped as a string literal: ('a','b'); () when empty. */
    public static String toInClause(Collection<String> guids) {
        StringBuilder sb = new StringBuilder("(");
        boolean first = true;
        for (String guid : guids) {
            if (!first) {
                sb.append(',');
            }
            DatabaseUtils.appendEscapedSQLString(sb, guid == null ? "" : guid);
            first = false;
        }
        return sb.append(')').toString();
    }

    /** The first column of every row, and closes the cursor; empty for a null cursor. */
    public static List<String> readStrings(Cursor cursor) {
        List<String> result = new ArrayList<>();
        if (cursor == null) {
            return result;
        }
        try {
            while (cursor.moveToNext()) {
                result.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return result;
    }
}
