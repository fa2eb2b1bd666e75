/*
 * Lists three column names whose array positions give their indexes.
 */
package com.evernote.ui.helper;

public final class SearchColumns {
    public final static String COLUMNS[] = new String[]{
            "type",
            "name",
            "query",
    };
}
