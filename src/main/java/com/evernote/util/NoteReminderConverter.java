/*
 * Turns one cursor row of guid, title and due date, plus an optional fourth column holding a
 * linked notebook guid, into a ReminderItem tied to the given account. It returns null when the
 * row has no usable reminder.
 */
package com.evernote.util;

import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Date;

import query.StringConverter;
import com.evernote.client.BaseAccount;

class NoteReminderConverter implements StringConverter {
    final BaseAccount account;

    NoteReminderConverter(BaseAccount account) {
        this.account = account;
    }

    @Nullable
    @Override
    public Object convert(@NonNull Cursor cursor) {
        ReminderUtil.ReminderItem reminder = null;
        String guid = cursor.getString(0);
        String title = cursor.getString(1);
        long dueDate = cursor.getLong(2);
        // Only a four-column row carries the linked notebook guid; otherwise the note counts as
        // personal and the field stays null.
        String sharedId = cursor.getColumnCount() == 4 ? cursor.getString(3) : null;

        ReminderUtil.logger.debug("ReminderUtil:getNoteReminderInfo:"
                + ((sharedId == null) ? "personal" : "linked")
                + " title = " + title
                + " guid = " + guid
                + " dueDate = " + new Date(dueDate), null);

        // Rows with an empty guid or a due date of zero or less yield null, though they are still
        // logged above.
        if (!TextUtils.isEmpty(guid) && (dueDate > 0)) {
            reminder = new ReminderUtil.ReminderItem();
            // order is set to the account's user id and title to the note title.
            reminder.order = account.getUserId();
            reminder.guid = guid;
            reminder.dueTime = dueDate;
            reminder.title = title;
            reminder.accountId = account.getUserId();
            reminder.linkedNotebookGuid = sharedId;
        }
        return reminder;
    }
}
