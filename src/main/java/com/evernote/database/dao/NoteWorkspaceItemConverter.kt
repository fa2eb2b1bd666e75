/*
 * Turns the current cursor row into a note workspace item, reading column 0 as the name, 1 as the
 * guid and 2 as the long updatedOn.
 */
package com.evernote.database.dao

import android.database.Cursor
import query.StringConverter

internal object NoteWorkspaceItemConverter : StringConverter<NoteWorkspaceItem> {
    override fun convert(cursor: Cursor): NoteWorkspaceItem {
        return NoteWorkspaceItem(
            cursor.getString(0),
            cursor.getString(1),
            cursor.getLong(2),
        )
    }
}
