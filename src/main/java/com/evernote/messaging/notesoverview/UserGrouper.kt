/*
 * Groups shared items by sender name. Items with no usable name go into one shared group titled
 * with the localized other users label. In ascending order that group sorts last, and in
 * descending order the list is reversed, so it comes first.
 */
package com.evernote.messaging.notesoverview

import android.content.Context
import app.auth.ContactType
import com.evernote.messaging.MessageUtil
import com.evernote.messaging.SharedWithMeItem
import com.obnevio.evertask.R

internal class UserGrouper(context: Context, messageUtil: MessageUtil): NoteGrouper(messageUtil, LabelFirstComparator(context.getString(R.string.other_users))) {
    private val otherUsersLabel = context.getString(R.string.other_users)

    override fun primaryKey(item: SharedWithMeItem): String? {
        val contactName: String? = item.contactName
        if (contactName == null || contactName.isBlank()) {
            // no contact name to group by
            return this.otherUsersLabel
        } else {
            // A name that equals the contact id goes into the other group, unless the contact is
            // an email.
            if (item.contactId == item.contactName && item.contactType != ContactType.EMAIL) {
                return this.otherUsersLabel
            } else {
                return item.contactName
            }
        }
    }
}
