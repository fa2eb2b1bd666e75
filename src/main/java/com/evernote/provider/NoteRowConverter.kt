package com.evernote.provider

import android.database.Cursor
import query.StringConverter
import app.remote.RemoteNotebook

internal class NoteRowConverter : StringConverter {

    override fun convert(c: Cursor): Any = RemoteNotebook.createFromDB(
            c.getIntOrNull("remote_source"),
            guid = c.getString(c.getColumnIndex("guid")),
            notebookGuid = c.getString(c.getColumnIndex("notebook_guid")),
            shareName = c.getString(c.getColumnIndex("share_name")),
            stackIdPath = c.getString(c.getColumnIndex("stack")),
            usn = c.getIntOrNull("usn"),
            notebookUsn = c.getIntOrNull("notebook_usn"),
            shareKey = c.getString(c.getColumnIndex("share_key")),
            permissions = c.getIntOrNull("permissions")
    )

}
