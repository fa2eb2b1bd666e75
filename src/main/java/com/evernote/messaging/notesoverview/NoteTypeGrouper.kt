/*
 * Puts shared items into a notes group and a notebooks group, titled with the localized labels.
 * The notebooks group sorts first, and the order is never reversed.
 */
package com.evernote.messaging.notesoverview

import android.content.Context
import messages.AttachmentType
import com.evernote.messaging.MessageUtil
import com.evernote.messaging.SharedWithMeItem
import com.obnevio.evertask.R

internal class NoteTypeGrouper(context: Context, messageUtil: MessageUtil): NoteGrouper(messageUtil, LabelOrderComparator(context.getString(R.string.notes), context.getString(R.string.notebooks)), descending = false) {
    private val noteLabel = context.getString(R.string.notes)
    private val notebookLabel = context.getString(R.string.notebooks)

    override fun usesPrimaryKey(): Boolean {
        return true
    }

    /**
     * Every type other than NOTE, not only NOTEBOOK, goes to the notebooks group.
     */
    override fun primaryKey(item: SharedWithMeItem): String = if (item.type == AttachmentType.NOTE) {
            noteLabel
        } else {
            notebookLabel
        }
}
