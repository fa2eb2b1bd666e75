/*
 * Maps the current cursor row to an ItemInWorkspaceRow, reading columns 0 to 3 as strings and
 * column 4 as a long, in query order.
 */
package com.evernote.database.dao

import android.database.Cursor
import query.StringConverter

private object SharedNotebookConverter : StringConverter<ItemInWorkspaceRow> {
    override fun convert(cursor: Cursor) = ItemInWorkspaceRow(
        cursor.getString(0),
        cursor.getString(1),
        cursor.getString(2),
        cursor.getString(3),
        cursor.getLong(4),
    )
}
