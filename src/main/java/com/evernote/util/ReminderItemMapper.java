package com.evernote.util;

import android.database.Cursor;

import com.evernote.client.BaseAccount;

import query.StringConverter;

/** A task row (guid, title, due_time, reminder_time) as a reminder item. */
class ReminderItemMapper implements StringConverter<ReminderUtil.ReminderItem> {
    private final BaseAccount account;

    ReminderItemMapper(BaseAccount account) {
        this.account = account;
    }

    @Override
    public ReminderUtil.ReminderItem convert(Cursor cursor) {
        ReminderUtil.ReminderItem item = new ReminderUtil.ReminderItem();
        item.guid = cursor.getString(0);
        item.title = cursor.getString(1);
        // ReminderService reads isDateless as the task mark (its type flag 1).
        item.isDateless = true;
        // ReminderService rings at an item's due time: a task's is its reminder_time.
        item.dueTime = cursor.isNull(3) ? 0L : cursor.getLong(3);
        item.reminderTime = cursor.isNull(3) ? 0L : cursor.getLong(3);
        item.isTask = true;
        item.accountId = account.getUserId();
        return item;
    }
}
