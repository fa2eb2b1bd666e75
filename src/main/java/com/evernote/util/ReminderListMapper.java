package com.evernote.util;

import android.database.Cursor;

import com.evernote.client.BaseAccount;

import query.StringConverter;

/**
 * A note reminder row (guid, title, task_due_date[, linked_notebook_guid]) as a reminder item.
 */
class ReminderListMapper implements StringConverter<ReminderUtil.ReminderItem> {
    private final BaseAccount account;

    ReminderListMapper(BaseAccount account) {
        this.account = account;
    }

    @Override
    public ReminderUtil.ReminderItem convert(Cursor cursor) {
        ReminderUtil.ReminderItem item = new ReminderUtil.ReminderItem();
        item.guid = cursor.getString(0);
        item.title = cursor.getString(1);
        item.dueTime = cursor.isNull(2) ? 0L : cursor.getLong(2);
        item.reminderTime = item.dueTime;
        item.isTask = false;
        item.isDateless = cursor.isNull(2);
        item.accountId = account.getUserId();
        // Linked notes are read with a fourth column, their linked notebook guid.
        item.linkedNotebookGuid = cursor.getColumnCount() > 3 ? cursor.getString(3) : null;
        return item;
    }
}
