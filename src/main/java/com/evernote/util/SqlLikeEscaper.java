/*
 * Prefixes backslash, percent and underscore with a backslash so the string matches literally
 * inside a SQL LIKE pattern.
 */
package com.evernote.util;

public class SqlLikeEscaper {
    /**
     * Backslash must stay first: escaping it after % and _ would double the backslashes just added
     * before them.
     */
    public static final char[] ESCAPE_CHARS = new char[]{
            '\\', // backslash
            '%',
            '_',
    };

    public static String escapeLike(String unescapedStr) {
        String escapedStr = unescapedStr;
        for (char ch : ESCAPE_CHARS) {
            String escapedCh = String.valueOf(ch);
            escapedStr = escapedStr.replace(escapedCh, "\\" + escapedCh);
        }
        return escapedStr;
    }
}
