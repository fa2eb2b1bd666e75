/*
 * Builds a NotebookSizeRow from the cursor by column position, so the query must select guid, name
 * and size in that order.
 */
package com.evernote.ui

import android.database.Cursor
import query.StringConverter

class NotebookSizeRowConverter(private val report: StorageReportThread) : StringConverter<Any?> {

    override fun convert(c: Cursor): Any? {
        val row = NotebookSizeRow(this@NotebookSizeRowConverter.report)
        row.guid = c.getString(0)
        row.name = c.getString(1)
        row.size = c.getLong(2)
        return row
    }
}
