/*
 * Represents one row of the notes table as a Room entity and also makes it an Android Parcelable.
 * Room maps the columns straight onto the constructor properties, and the Parcelable path is
 * hand-written. writeToParcel flattens every property into a Parcel in a fixed order, and
 * NoteCreator rebuilds a Note by reading in exactly that order. Nullable embedded objects and
 * nullable Longs get an int presence flag. Strings are written directly, and the enum-like fields
 * travel by name or as a Serializable.
 */
package com.evernote.android.room.entity

import app.auth.NoteRestrictions
import app.model3.SyncMode
import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.evernote.android.room.embedded.Address
import com.evernote.android.room.embedded.Geolocation
import com.evernote.android.room.embedded.NoteReminder
import com.evernote.android.room.embedded.NoteSource
import com.evernote.android.room.types.RoomTypeConverters as GroupTypeConverters
import com.evernote.android.room.types.SmartTagConverters

/**
 * SQLite can use a composite index only through a leading prefix of its columns, so column order
 * here matters. For example, index_notes_updated helps only when lookups constrain is_active
 * first, then note_restrictions, before reaching updated.
 */
@Entity(
    tableName = "notes",
    indices = [
        Index(name = "index_notes_notebook_guid", value = ["notebook_guid"]),
        Index(
            name = "index_notes_title", value = [
                "notebook_guid",
                "is_active",
                "note_restrictions",
                "string_group",
                "string_group",
                "title_num_val",
                "title"
            ]
        ),
        Index(name = "index_notes_size", value = ["size"]),
        Index(name = "index_notes_updated", value = ["is_active", "note_restrictions", "updated"]),
        Index(name = "index_notes_created", value = ["is_active", "note_restrictions", "created"]),
        Index(name = "index_notes_content_class", value = ["content_class"])
    ]
)
/**
 * Converters named at entity level apply to every field of Note, including the non-primitive
 * columns titleQuality and noteRestrictions.
 */
@TypeConverters(SmartTagConverters::class, GroupTypeConverters::class)
data class Note(
    @PrimaryKey
    val guid: String,

    @ColumnInfo(name = "notebook_guid")
    val notebookGuid: String,

    val title: String,

    @ColumnInfo(name = "content_length")
    val contentLength: Int,

    @ColumnInfo(name = "content_hash")
    val contentHash: String,

    @ColumnInfo(name = "created")
    val createdTimestamp: Long,

    @ColumnInfo(name = "updated")
    val updatedTimestamp: Long,

    @ColumnInfo(name = "deleted")
    val deletedTimestamp: Long,

    @ColumnInfo(name = "is_active")
    val isActive: Boolean,

    val usn: Int,

    @ColumnInfo(name = "cached")
    val isCached: Boolean,

    @ColumnInfo(name = "dirty")
    val isDirty: Boolean,

    @Embedded
    val address: Address?,

    @ColumnInfo(name = "subject_date")
    val subjectTimestamp: Long?,

    @Embedded
    val geolocation: Geolocation?,

    val author: String?,

    @Embedded
    val source: NoteSource?,

    @ColumnInfo(name = "note_share_date")
    val noteShareTimestamp: Long?,

    @ColumnInfo(name = "note_share_key")
    val noteShareKey: String?,

    @Embedded
    val reminder: NoteReminder?,

    @ColumnInfo(name = "place_name")
    val placeName: String?,

    @ColumnInfo(name = "content_class")
    val contentClass: String?,

    @ColumnInfo(name = "conflict_guid")
    val conflictNoteGuid: String?,

    @ColumnInfo(name = "last_editor_id")
    val lastEditorId: Int,

    @ColumnInfo(name = "state_mask")
    val noteStateMask: Int,

    val titleQuality: SyncMode,

    @ColumnInfo(name = "note_restrictions")
    val noteRestrictions: NoteRestrictions,

    @ColumnInfo(name = "last_viewed")
    val lastViewedDate: Long,

    val size: Long,

    @ColumnInfo(name = "size_delta")
    val sizeDelta: Long,

    @ColumnInfo(name = "string_group")
    val stringGroup: String?,

    @ColumnInfo(name = "title_num_val")
    val titleNumVal: String,

    @ColumnInfo(name = "unjoined_nb_shard")
    val unjoinedNotebookShard: String?
) : Parcelable {

    // Zero declares that the parcel carries no file descriptors.
    override fun describeContents() = 0

    // The write order is a contract with NoteCreator.createFromParcel: any field added, removed or
    // reordered here must change identically there, or every later read is shifted and yields
    // wrong values or throws. Booleans are written as ints, 1 for true and 0 for false.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            // Parcel.writeString encodes null on its own, so strings need no presence flag.
            // Non-null properties are later read back with !!.
            writeString(guid)
            writeString(notebookGuid)
            writeString(title)
            writeInt(contentLength)
            writeString(contentHash)
            writeLong(createdTimestamp)
            writeLong(updatedTimestamp)
            writeLong(deletedTimestamp)
            writeInt(if (isActive) 1 else 0)
            writeInt(usn)
            writeInt(if (isCached) 1 else 0)
            writeInt(if (isDirty) 1 else 0)
            // Nullable values are preceded by a presence flag (1 = present, 0 = null)
            address?.let { address ->
                writeInt(1)
                // The embedded value writes its own fields inline into this same parcel, so its
                // CREATOR must consume exactly what it writes here.
                address.writeToParcel(this, 0)
            } ?: writeInt(0)
            // Example: with address null and subjectTimestamp 5, the parcel gets int 0, then int
            // 1, then long 5. On reading, 0 yields a null address, and 1 triggers readLong, which
            // returns 5.
            subjectTimestamp?.let { timestamp ->
                writeInt(1)
                writeLong(timestamp)
            } ?: writeInt(0)
            geolocation?.let { geo ->
                writeInt(1)
                geo.writeToParcel(this, 0)
            } ?: writeInt(0)
            // The nullable author needs no flag because writeString handles null.
            writeString(author)
            source?.let { source ->
                writeInt(1)
                source.writeToParcel(this, 0)
            } ?: writeInt(0)
            noteShareTimestamp?.let { timestamp ->
                writeInt(1)
                writeLong(timestamp)
            } ?: writeInt(0)
            writeString(noteShareKey)
            reminder?.let { noteReminder ->
                writeInt(1)
                noteReminder.writeToParcel(this, 0)
            } ?: writeInt(0)
            writeString(placeName)
            writeString(contentClass)
            writeString(conflictNoteGuid)
            writeInt(lastEditorId)
            writeInt(noteStateMask)
            // The enum travels by constant name. SyncMode.valueOf on the reading side throws
            // IllegalArgumentException if that name no longer exists.
            writeString(titleQuality.name)
            // This uses Java serialization, and the reader casts the result back to
            // NoteRestrictions.
            writeSerializable(noteRestrictions)
            writeLong(lastViewedDate)
            writeLong(size)
            writeLong(sizeDelta)
            writeString(stringGroup)
            writeString(titleNumVal)
            writeString(unjoinedNotebookShard)
        }
    }

    // @JvmField exposes CREATOR as a static field, which the Android Parcelable mechanism looks up
    // by that exact name.
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Note> = NoteCreator()
    }

    // Rebuilds a Note from a parcel produced by writeToParcel; it must mirror that method's order
    // field for field.
    class NoteCreator : Parcelable.Creator<Note> {
        override fun createFromParcel(source: Parcel): Note {
            with(source) {
                // Kotlin evaluates named arguments in the order written at the call site, not in
                // parameter order, so the sequence of reads below is what must match the writer. A
                // null read into a non-null property throws NullPointerException through !!.
                return Note(
                    guid = readString()!!,
                    notebookGuid = readString()!!,
                    title = readString()!!,
                    contentLength = readInt(),
                    contentHash = readString()!!,
                    createdTimestamp = readLong(),
                    updatedTimestamp = readLong(),
                    deletedTimestamp = readLong(),
                    isActive = readInt() != 0,
                    usn = readInt(),
                    isCached = readInt() != 0,
                    isDirty = readInt() != 0,
                    address = if (readInt() != 0) Address.CREATOR.createFromParcel(source) else null,
                    subjectTimestamp = if (readInt() != 0) readLong() else null,
                    geolocation = if (readInt() != 0) Geolocation.CREATOR.createFromParcel(source) else null,
                    author = readString(),
                    source = if (readInt() != 0) NoteSource.CREATOR.createFromParcel(source) else null,
                    noteShareTimestamp = if (readInt() != 0) readLong() else null,
                    noteShareKey = readString(),
                    reminder = if (readInt() != 0) NoteReminder.CREATOR.createFromParcel(source) else null,
                    placeName = readString(),
                    contentClass = readString(),
                    conflictNoteGuid = readString(),
                    lastEditorId = readInt(),
                    noteStateMask = readInt(),
                    titleQuality = SyncMode.valueOf(readString()!!),
                    noteRestrictions = readSerializable() as NoteRestrictions,
                    lastViewedDate = readLong(),
                    size = readLong(),
                    sizeDelta = readLong(),
                    stringGroup = readString(),
                    titleNumVal = readString()!!,
                    unjoinedNotebookShard = readString()
                )
            }
        }

        /**
         * Returns an array of the requested length filled with nulls, as Parcelable.Creator
         * requires.
         */
        override fun newArray(size: Int) = arrayOfNulls<Note?>(size)
    }
}
