/*
 * Groups shared items by the calendar month of their send time, using the default locale, so each
 * month forms one group.
 */
package com.evernote.messaging.notesoverview

import com.evernote.messaging.MessageUtil
import com.evernote.messaging.SharedWithMeItem
import java.text.SimpleDateFormat
import java.util.Locale

internal class DateGrouper(messageUtil: MessageUtil): NoteGrouper(messageUtil) {
    private val dateFormat = SimpleDateFormat("yyyy年MM月 ", Locale.getDefault())

    override fun primaryKey(item: SharedWithMeItem): String = item.sentAt.toString()

    override fun subgroupKey(item: SharedWithMeItem, key: String): String {
        // The key is the send time as text, parsed back to milliseconds before formatting.
        return dateFormat.format(key.toLong())
    }
}
