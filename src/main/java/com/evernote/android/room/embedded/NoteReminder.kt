/*
 * Keeps three optional timestamps of a note task, stored in the task_date, task_complete_date and
 * task_due_date columns and also sent through a Parcel. Each value goes out as a flag, followed by
 * a long when the flag is set, and NoteReminderCreator reads the three in the same order.
 */
package com.evernote.android.room.embedded

import android.os.Parcel
import android.os.Parcelable

import androidx.room.ColumnInfo
import androidx.room.Ignore

import app.util.CommonUtils

data class NoteReminder(
        @ColumnInfo(name = "task_date")
        val timestamp: Long?,
        @ColumnInfo(name = "task_complete_date")
        val completeTimestamp: Long?,
        @ColumnInfo(name = "task_due_date")
        val dueTimestamp: Long?) : Parcelable {

    @Ignore
    constructor() : this(null, null, null)

    override fun describeContents(): Int = 0

    // Each value is preceded by a flag: 1 when present, 0 when null.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The present branch passes flag 1 and the value to CommonUtils.writeIntAndLong. The
        // reader expects exactly an int followed by a long, so that helper must write those two
        // and nothing else.
        timestamp?.let {
            CommonUtils.writeIntAndLong(dest, 1, it)
        } ?: dest.writeInt(0)
        completeTimestamp?.let {
            CommonUtils.writeIntAndLong(dest, 1, it)
        } ?: dest.writeInt(0)
        dueTimestamp?.let {
            CommonUtils.writeIntAndLong(dest, 1, it)
        } ?: dest.writeInt(0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NoteReminder> = NoteReminderCreator()
    }

    class NoteReminderCreator : Parcelable.Creator<NoteReminder> {
        override fun createFromParcel(parcel: Parcel) = NoteReminder(
                timestamp = if (parcel.readInt() != 0) parcel.readLong() else null,
                completeTimestamp = if (parcel.readInt() != 0) parcel.readLong() else null,
                dueTimestamp = if (parcel.readInt() != 0) parcel.readLong() else null)

        override fun newArray(size: Int): Array<NoteReminder?> = arrayOfNulls(size)
    }
}
