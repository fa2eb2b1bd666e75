/*
 * Maps one cursor row into a RemoteNotebook, reading the string columns directly and the integer
 * columns through a helper that tolerates absent or NULL values.
 */
package com.evernote.provider

import android.database.Cursor
import query.StringConverter
import app.remote.RemoteNotebook

/**
 * Reads a linked notebook row into a [RemoteNotebook].
 */
internal class NoteRowConverter : StringConverter<RemoteNotebook> {

    override fun convert(c: Cursor): RemoteNotebook = RemoteNotebook(
            remoteSource = intOrNull(c, "remote_source"),
            guid = c.getString(c.getColumnIndex("guid")),
            notebookGuid = c.getString(c.getColumnIndex("notebook_guid")),
            shareName = c.getString(c.getColumnIndex("share_name")),
            stack = c.getString(c.getColumnIndex("stack")),
            usn = intOrNull(c, "usn"),
            notebookUsn = intOrNull(c, "notebook_usn"),
            permissions = intOrNull(c, "permissions")
    )

    /**
     * Returns null when the column is missing (index -1) or holds SQL NULL, so a row without "usn"
     * yields null rather than 0.
     */
    private fun intOrNull(c: Cursor, column: String): Int? {
        val index = c.getColumnIndex(column)
        return if (index < 0 || c.isNull(index)) null else c.getInt(index)
    }
}
