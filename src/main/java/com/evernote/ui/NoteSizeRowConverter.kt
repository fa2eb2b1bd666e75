/*
 * Builds a NoteSizeRow from the current cursor row by column position. The query must therefore
 * select guid, title, size, size_delta and dirty in that order.
 */
package com.evernote.ui

import android.database.Cursor
import query.StringConverter

class NoteSizeRowConverter(private val report: StorageReportThread) : StringConverter<Any?> {

    override fun convert(c: Cursor): Any? {
        val row = NoteSizeRow(this@NoteSizeRowConverter.report)
        row.guid = c.getString(0)
        row.title = c.getString(1)
        row.size = c.getLong(2)
        row.sizeDelta = c.getLong(3)
        // Only the value 1 counts as dirty; 0 or any other number reads as false.
        row.dirty = c.getInt(4) == 1
        return row
    }
}
