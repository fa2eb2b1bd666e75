package com.evernote.util;

import android.database.Cursor;

import query.StringConverter;

/** A task row of (due_time, is_include_time_in_due_time) as a reminder item's due time. */
enum ReminderMapper implements StringConverter<ReminderUtil.ReminderItem> {
    INSTANCE;

    @Override
    public ReminderUtil.ReminderItem convert(Cursor cursor) {
        ReminderUtil.ReminderItem item = new ReminderUtil.ReminderItem();
        item.isDateless = cursor.isNull(0);
        item.dueTime = cursor.isNull(0) ? 0L : cursor.getLong(0);
        item.includeTime = !cursor.isNull(1) && cursor.getInt(1) != 0;
        item.isTask = true;
        return item;
    }
}
