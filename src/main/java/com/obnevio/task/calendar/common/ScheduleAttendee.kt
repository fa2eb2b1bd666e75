/*
 * Represents one attendee of a calendar event in three forms: JSON through Gson's serialized
 * names, a Parcel for passing between components, and database rows. fromCursor builds an attendee
 * from the cursor's current row, and toContentValues produces column values for writing a row.
 * Parcel fields are written and read in the fixed order id, name, email, avatar, then the right's
 * name.
 */
package com.obnevio.task.calendar.common

import android.annotation.SuppressLint
import android.content.ContentValues
import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ScheduleAttendee(
    @SerializedName("userId")
    var attendeeId: String = "",
    @SerializedName("nickname")
    var attendeeName: String? = null,
    @SerializedName("email")
    var attendeeEmail: String? = null,
    @SerializedName("avatar")
    var attendeeAvatar: String? = null,
    @SerializedName("mod")
    var eventRight: EventRight = EventRight.DEFAULT
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ScheduleAttendee> = ScheduleAttendeeCreator()

        /**
         * The Range lint check is suppressed because getColumnIndex may return -1; failures while
         * reading the row are absorbed by runCatching below.
         */
        @SuppressLint("Range")
        fun fromCursor(cursor: Cursor): ScheduleAttendee? {
            // Any exception thrown while reading the columns or converting the right makes the
            // result null instead of propagating to the caller.
            return runCatching {
                val attendeeId = cursor.getString(cursor.getColumnIndex("attendee_id"))
                val attendeeName = cursor.getString(cursor.getColumnIndex("attendee_name"))
                val attendeeEmail = cursor.getString(cursor.getColumnIndex("attendee_email"))
                val attendeeAvatar = cursor.getString(cursor.getColumnIndex("attendee_avatar"))
                val right = cursor.getString(cursor.getColumnIndex("attendee_right"))
                // The database stores the right as a string and converts it through
                // EventRight.fromValue. The parcel path differs: it round-trips the constant's
                // name.
                val eventRight = EventRight.fromValue(right)
                ScheduleAttendee(
                    attendeeId,
                    attendeeName,
                    attendeeEmail,
                    attendeeAvatar,
                    eventRight
                )
            }.getOrNull()
        }
    }

    class ScheduleAttendeeCreator : Parcelable.Creator<ScheduleAttendee> {
        override fun createFromParcel(parcel: Parcel): ScheduleAttendee {
            return ScheduleAttendee(
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                EventRight.valueOf(parcel.readString()!!)
            )
        }

        override fun newArray(size: Int): Array<ScheduleAttendee?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(attendeeId)
        dest.writeString(attendeeName)
        dest.writeString(attendeeEmail)
        dest.writeString(attendeeAvatar)
        dest.writeString(eventRight.name)
    }

    fun toContentValues(): ContentValues {
        return ContentValues().apply {
            // An empty id leaves the attendee_id column out of the values entirely instead of
            // storing an empty string.
            if (attendeeId.isNotEmpty()) {
                put("attendee_id", attendeeId)
            }
            // Null and empty optional fields are both stored as SQL NULL, so an empty name, email
            // or avatar comes back through fromCursor as null.
            if (attendeeName.isNullOrEmpty()) {
                putNull("attendee_name")
            } else {
                put("attendee_name", attendeeName)
            }
            if (attendeeEmail.isNullOrEmpty()) {
                putNull("attendee_email")
            } else {
                put("attendee_email", attendeeEmail)
            }
            if (attendeeAvatar.isNullOrEmpty()) {
                putNull("attendee_avatar")
            } else {
                put("attendee_avatar", attendeeAvatar)
            }
        }
    }

}
