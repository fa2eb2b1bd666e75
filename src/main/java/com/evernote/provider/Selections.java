package com.evernote.provider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Builds {@link Selection}s: column comparisons and their conjunction. */
public final class Selections {

    private Selections() {
    }

    /** "column=?" with the value as its argument. */
    public static Selection equalTo(String column, String value) {
        return new Selection(column + "=?", value);
    }

    /** All parts must hold: "(a) AND (b) ...", with the arguments of each part in order. */
    public static Selection and(Selection... parts) {
        StringBuilder sql = new StringBuilder();
        List<String> args = new ArrayList<>();
        for (Selection part : parts) {
            if (sql.length() > 0) {
                sql.append(" AND ");
            }
            sql.append('(').append(part.sql()).append(')');
            args.addAll(Arrays.asList(part.args()));
        }
        return new Selection(sql.toString(), args.toArray(new String[0]));
    }
}
