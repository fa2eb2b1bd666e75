/*
 * Holds one calendar event and converts it between three forms: a database row (toContentValues
 * writes it, fromCursor reads it), a Parcel (writeToParcel writes it, ScheduleEventCreator reads
 * it), and the CalendarItem view that calendar screens read through the overridden getters. The
 * row and the parcel carry different fields. eventRight and systemEvent go only into the parcel,
 * so an event built by fromCursor keeps their defaults. The active flag is inverted in the row but
 * not in the parcel, so each reader must be paired with its own writer. Repeat extras are stored
 * as Gson JSON in the row and as a flagged nested parcel otherwise.
 */
package com.obnevio.task.calendar.common

import android.annotation.SuppressLint
import android.content.ContentValues
import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.Gson

/**
 * One calendar event: a row of event_schedule_table, an agenda of the schedule service, or (with
 * systemEvent) an instance read from the device calendar.
 */
@Keep
data class ScheduleEvent(
    var guid: String = "",
    var title: String? = null,
    var description: String? = null,
    var timeZone: String? = null,
    var exrule: String? = null,
    var exdate: String? = null,
    var rdate: String? = null,
    var rrule: String? = null,
    var organizer: String? = null,
    var organizerId: String? = null,
    var eventUid: String? = null,
    var shareId: String? = null,
    var recurrenceId: String? = null,
    var allDay: Boolean = false,
    var clientUpdateTime: Long = 0L,
    var createTime: Long = 0L,
    var eventStartTime: Long = 0L,
    var eventEndTime: Long = 0L,
    var repeatExtra: ScheduleRepeatExtra? = null,
    var repeatStyle: Int = 0,
    var calendarId: String? = null,
    var calendarName: String? = null,
    var isActive: Boolean = true,
    var dirty: Boolean = false,
    var syncTime: Long = 0L,
    var reminderTime: Long = 0L,
    var reminderType: Int = 0,
    var eventRight: EventRight = EventRight.DEFAULT,
    var systemEvent: Boolean = false
) : CalendarItem(), Parcelable {

    /**
     * Every ScheduleEvent reports TYPE_EVENT, whether it comes from the table, the service or the
     * device calendar.
     */
    override val type: Int
        get() = TYPE_EVENT

    /**
     * A null title becomes the empty string, so readers of the CalendarItem side never get null
     * here.
     */
    override val iTitle: String
        get() = title ?: ""

    override val iCreateTime: Long
        get() = createTime

    override val iGuid: String
        get() = guid

    /**
     * The CalendarItem start and end are the raw event times in milliseconds, with no adjustment
     * for allDay.
     */
    override val startTime: Long
        get() = eventStartTime

    override val endTime: Long
        get() = eventEndTime

    /**
     * Reports the stored allDay flag only; a timed event spanning several days still returns
     * false.
     */
    override fun isAllDay(): Boolean = allDay

    /** Starts and ends on the same local day. */
    override fun inOneDay(): Boolean =
        CalendarDateHelper.toDayNumber(eventStartTime) == CalendarDateHelper.toDayNumber(maxOf(eventStartTime, eventEndTime - 1))

    /** A series: it has a rule or a repeat style. */
    val isRepeatEvent: Boolean
        get() = !rrule.isNullOrEmpty() || repeatStyle != 0

    /** One occurrence of a series stored on its own (it names the occurrence it replaces). */
    val isSingleRepeatEvent: Boolean
        get() = !recurrenceId.isNullOrEmpty()

    /**
     * True exactly when recurrenceId is non-empty, which is the same test as isSingleRepeatEvent.
     */
    fun isUnSavedRecurrence(): Boolean = !recurrenceId.isNullOrEmpty()

    /** Never synced with the service. */
    fun isLocalData(): Boolean = syncTime <= 0L

    /**
     * Any non-zero reminderType counts as a reminder; reminderTime is not checked.
     */
    fun hasReminder(): Boolean = reminderType != 0

    /** Neither a series nor one of its occurrences. */
    val isNormalEvent: Boolean
        get() = !isRepeatEvent && recurrenceId.isNullOrEmpty()

    /**
     * A missing repeatExtra counts as not skipping, and so does skipWeekends below.
     */
    fun skipHolidays(): Boolean = repeatExtra?.skipHolidays ?: false

    fun skipWeekends(): Boolean = repeatExtra?.skipWeekends ?: false

    /** Row values; the table keeps live rows as active = 0 and deleted ones as active = 1. */
    fun toContentValues(): ContentValues {
        // Column names must match event_schedule_table and the names fromCursor reads. Renaming
        // one side alone makes fromCursor return null for every row.
        return ContentValues().apply {
            put("guid", guid)
            put("title", title)
            put("description", description)
            put("time_zone", timeZone)
            put("ex_rule", exrule)
            put("ex_date", exdate)
            put("rdate", rdate)
            put("rrule", rrule)
            put("organizer", organizer)
            put("organizer_id", organizerId)
            put("event_uid", eventUid)
            put("share_id", shareId)
            put("recurrence_id", recurrenceId)
            // Booleans are stored as 1/0 integers, and fromCursor reads them back with != 0.
            put("all_day", if (allDay) 1 else 0)
            put("client_update_time", clientUpdateTime)
            put("create_time", createTime)
            put("event_start_time", eventStartTime)
            put("event_end_time", eventEndTime)
            // The extra is stored as JSON text, or as SQL null when absent; fromCursor treats both
            // null and an empty string as no extra.
            put("repeat_Extra", repeatExtra?.let { Gson().toJson(it) })
            put("repeat_style", repeatStyle)
            put("calendar_id", calendarId)
            put("calendar_name", calendarName)
            // Inverted on purpose: live rows get 0. fromCursor maps active == 0 back to isActive =
            // true.
            put("active", if (isActive) 0 else 1)
            put("dirty", if (dirty) 1 else 0)
            put("sync_time", syncTime)
            put("reminder_time", reminderTime)
            put("reminder_type", reminderType)
        }
    }

    override fun describeContents(): Int = 0

    /**
     * The write order is the wire format. createFromParcel must read the same fields in the same
     * order and with the same types, or every later field is misread.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(guid)
        dest.writeString(title)
        dest.writeString(description)
        dest.writeString(timeZone)
        dest.writeString(exrule)
        dest.writeString(exdate)
        dest.writeString(rdate)
        dest.writeString(rrule)
        dest.writeString(organizer)
        dest.writeString(organizerId)
        dest.writeString(eventUid)
        dest.writeString(shareId)
        dest.writeString(recurrenceId)
        dest.writeInt(if (allDay) 1 else 0)
        dest.writeLong(clientUpdateTime)
        dest.writeLong(createTime)
        dest.writeLong(eventStartTime)
        dest.writeLong(eventEndTime)
        // A 1/0 presence flag comes before the nested extra, so the reader knows whether a
        // ScheduleRepeatExtra body follows.
        if (repeatExtra != null) {
            dest.writeInt(1)
            repeatExtra!!.writeToParcel(dest, flags)
        } else {
            dest.writeInt(0)
        }
        dest.writeInt(repeatStyle)
        dest.writeString(calendarId)
        dest.writeString(calendarName)
        // Unlike the row, the parcel stores isActive directly: 1 means active.
        dest.writeInt(if (isActive) 1 else 0)
        dest.writeInt(if (dirty) 1 else 0)
        dest.writeLong(syncTime)
        dest.writeLong(reminderTime)
        dest.writeInt(reminderType)
        // The enum is written by name. On reading, Enum.valueOf throws for a name it does not
        // know, and only a null string falls back to DEFAULT.
        dest.writeString(eventRight.name)
        dest.writeInt(if (systemEvent) 1 else 0)
    }

    /**
     * Rebuilds the event through the constructor, so fields the parcel does not carry keep their
     * constructor defaults.
     */
    class ScheduleEventCreator : Parcelable.Creator<ScheduleEvent> {
        override fun createFromParcel(parcel: Parcel): ScheduleEvent {
            // Read order matches writeToParcel.
            return ScheduleEvent(
                guid = parcel.readString() ?: "",
                title = parcel.readString(),
                description = parcel.readString(),
                timeZone = parcel.readString(),
                exrule = parcel.readString(),
                exdate = parcel.readString(),
                rdate = parcel.readString(),
                rrule = parcel.readString(),
                organizer = parcel.readString(),
                organizerId = parcel.readString(),
                eventUid = parcel.readString(),
                shareId = parcel.readString(),
                recurrenceId = parcel.readString(),
                allDay = parcel.readInt() != 0,
                clientUpdateTime = parcel.readLong(),
                createTime = parcel.readLong(),
                eventStartTime = parcel.readLong(),
                eventEndTime = parcel.readLong(),
                repeatExtra = if (parcel.readInt() != 0) ScheduleRepeatExtra.CREATOR.createFromParcel(parcel) else null,
                repeatStyle = parcel.readInt(),
                calendarId = parcel.readString(),
                calendarName = parcel.readString(),
                isActive = parcel.readInt() != 0,
                dirty = parcel.readInt() != 0,
                syncTime = parcel.readLong(),
                reminderTime = parcel.readLong(),
                reminderType = parcel.readInt(),
                eventRight = EventRight.valueOf(parcel.readString() ?: EventRight.DEFAULT.name),
                systemEvent = parcel.readInt() != 0
            )
        }

        /**
         * Supplies the array that Parcelable arrays of events are unpacked into.
         */
        override fun newArray(size: Int): Array<ScheduleEvent?> = arrayOfNulls(size)
    }

    /**
     * Shared entry points for building events from outside storage.
     */
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ScheduleEvent> = ScheduleEventCreator()

        /**
         * Reads one row of event_schedule_table; null when the row cannot be read (e.g. a missing
         * column).
         */
        @SuppressLint("Range")
        fun fromCursor(cursor: Cursor): ScheduleEvent? {
            // Any exception inside the block, from a missing column or unreadable JSON, turns the
            // whole row into null rather than a half-filled event.
            return runCatching {
                // getColumnIndexOrThrow throws IllegalArgumentException for an unknown column
                // name, which runCatching above catches.
                fun str(name: String): String? = cursor.getString(cursor.getColumnIndexOrThrow(name))
                fun long(name: String): Long = cursor.getLong(cursor.getColumnIndexOrThrow(name))
                fun int(name: String): Int = cursor.getInt(cursor.getColumnIndexOrThrow(name))
                // Fields without a column here (eventRight, systemEvent) keep their defaults.
                ScheduleEvent(
                    guid = str("guid") ?: "",
                    title = str("title"),
                    description = str("description"),
                    timeZone = str("time_zone"),
                    exrule = str("ex_rule"),
                    exdate = str("ex_date"),
                    rdate = str("rdate"),
                    rrule = str("rrule"),
                    organizer = str("organizer"),
                    organizerId = str("organizer_id"),
                    eventUid = str("event_uid"),
                    shareId = str("share_id"),
                    recurrenceId = str("recurrence_id"),
                    allDay = int("all_day") != 0,
                    clientUpdateTime = long("client_update_time"),
                    createTime = long("create_time"),
                    eventStartTime = long("event_start_time"),
                    eventEndTime = long("event_end_time"),
                    repeatExtra = str("repeat_Extra")?.takeIf { it.isNotEmpty() }
                        ?.let { Gson().fromJson(it, ScheduleRepeatExtra::class.java) },
                    repeatStyle = int("repeat_style"),
                    calendarId = str("calendar_id"),
                    calendarName = str("calendar_name"),
                    isActive = int("active") == 0,
                    dirty = int("dirty") != 0,
                    syncTime = long("sync_time"),
                    reminderTime = long("reminder_time"),
                    reminderType = int("reminder_type")
                )
            }.getOrNull()
        }
    }
}
