/*
 * Stateless singleton that maps a cursor row to a ReminderItem holding only the reminder time from
 * column 0 and a task flag, true only when column 1 equals 1.
 */
package com.evernote.util;

import android.database.Cursor;

import query.StringConverter;
import logging.Logger2;
public final class ReminderStatusConverter implements StringConverter {
    public static final ReminderStatusConverter INSTANCE = new ReminderStatusConverter();

    private ReminderStatusConverter() {
    }

    @Override // a4.StringConverter
    public final Object convert(Cursor cursor) {
        Logger2 logger2 = ReminderUtil.logger;
        ReminderUtil.ReminderItem reminderItem = new ReminderUtil.ReminderItem();
        reminderItem.reminderTime = cursor.getLong(0);
        reminderItem.isTask = cursor.getInt(1) == 1;
        return reminderItem;
    }
}
