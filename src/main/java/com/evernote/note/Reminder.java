/*
 * Holds a note's reminder as three optional dates: task order, due date and completion date.
 * Instances are built from a database cursor, from NoteAttributes, or from raw milliseconds. All
 * of these go through toDate, so non-positive times become null. Instances are passed as a
 * Parcelable, using -1 for a missing date. Status checks treat a reminder as pending when it has a
 * task order but no completion date, split further by whether a due date is set.
 */
package com.evernote.note;

import query.StringConverter;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.util.CollectionUtils;


import app.auth.NoteAttributes;

import java.util.Date;

public class Reminder implements Parcelable {
    /**
     * Reads columns 0, 1 and 2 as task order, due and completion milliseconds; going through the
     * long constructor turns a value of 0 or below into null.
     */
    public static final StringConverter<Reminder> FETCHER = new StringConverter() {
        @Override
        @Nullable
        public Reminder convert(@NonNull Cursor cursor) {
            return new Reminder(cursor.getLong(0), cursor.getLong(1), cursor.getLong(2));
        }
    };

    public static final Parcelable.Creator<Reminder> CREATOR = new Parcelable.Creator() {
        @Override
        public Reminder createFromParcel(Parcel parcel) {
            // Java evaluates arguments left to right, so the three reads happen in the order
            // writeToParcel wrote them: task order, due date, then completion.
            return new Reminder(readDate(parcel), readDate(parcel), readDate(parcel));
        }

        @Override
        public Reminder[] newArray(int size) {
            return new Reminder[size];
        }
    };
    public Date completionDate;
    public Date dueDate;
    public Date taskOrder;

    public Reminder() {
    }

    // Non-positive timestamps mean "not set"
    private static Date toDate(long millis) {
        // Example: 0 or -5 gives null, while 1500 gives a Date 1500 ms after the epoch.
        if (millis <= 0) {
            return null;
        }
        return new Date(millis);
    }

    private static Long toMillis(Date date) {
        if (date == null) {
            return null;
        }
        return Long.valueOf(date.getTime());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Long getCompletionDateMillis() {
        return toMillis(this.completionDate);
    }

    public Long getDueDateMillis() {
        return toMillis(this.dueDate);
    }

    /**
     * The reminder argument must not be null, as its fields are read directly.
     */
    public boolean matchesDueAndCompletion(Reminder reminder) {
        return CollectionUtils.equalsNullSafe(this.dueDate, reminder.dueDate) && CollectionUtils.equalsNullSafe(this.completionDate, reminder.completionDate);
    }

    public boolean matchesOrderAndCompletion(Reminder reminder) {
        return CollectionUtils.equalsNullSafe(this.taskOrder, reminder.taskOrder) && CollectionUtils.equalsNullSafe(this.completionDate, reminder.completionDate);
    }

    /** True when the reminder has a due date. */
    public boolean hasDueDate() {
        return this.dueDate != null;
    }

    public boolean isPending() {
        // Example: a task order with no completion is pending whatever the due date is; setting
        // completionDate ends it.
        return this.taskOrder != null && this.completionDate == null;
    }

    public boolean isPendingWithDue() {
        return isPending() && this.dueDate != null;
    }

    public boolean isPendingWithoutDue() {
        return isPending() && this.dueDate == null;
    }

    public Long getTaskOrderMillis() {
        return toMillis(this.taskOrder);
    }

    public Reminder(NoteAttributes noteAttributes) {
        // Unset attributes fall back to 0, which toDate maps to null; reminder order, time and
        // done time fill task order, due date and completion in that order.
        this(noteAttributes.isSetReminderOrder() ? noteAttributes.getReminderOrder() : 0L, noteAttributes.isSetReminderTime() ? noteAttributes.getReminderTime() : 0L, noteAttributes.isSetReminderDoneTime() ? noteAttributes.getReminderDoneTime() : 0L);
    }

    public Reminder(long taskOrderMillis, long dueDateMillis, long completionDateMillis) {
        this(toDate(taskOrderMillis), toDate(dueDateMillis), toDate(completionDateMillis));
    }

    public Reminder(Date taskOrder) {
        this.taskOrder = taskOrder;
        this.dueDate = null;
        this.completionDate = null;
    }

    public Reminder(Date taskOrder, Date dueDate, Date completionDate) {
        this.taskOrder = taskOrder;
        this.dueDate = dueDate;
        this.completionDate = completionDate;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        writeDate(parcel, this.taskOrder);
        writeDate(parcel, this.dueDate);
        writeDate(parcel, this.completionDate);
    }

    /** Writes a date as its milliseconds, -1 for none. */
    private static void writeDate(Parcel parcel, Date date) {
        parcel.writeLong(date == null ? -1L : date.getTime());
    }

    /** Reads a date written by writeDate. */
    private static Date readDate(Parcel parcel) {
        long millis = parcel.readLong();
        return millis == -1L ? null : new Date(millis);
    }
}
