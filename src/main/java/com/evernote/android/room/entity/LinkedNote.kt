/*
 * Defines the Room row for a note held in a linked notebook, and lets the same row travel between
 * components as a Parcelable. Room maps the constructor properties to columns of linked_notes,
 * flattening the four @Embedded objects into the same table and taking non-primitive conversions
 * from the listed converter classes. The Parcel constructor and writeToParcel work as a pair: the
 * constructor reads fields in exactly the order writeToParcel writes them, and CREATOR passes
 * parcels to that constructor. Any added or reordered property must change both methods at the
 * same position, or every later field is read from the wrong bytes.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.Index
import androidx.room.TypeConverters

import com.evernote.android.room.embedded.Address
import com.evernote.android.room.embedded.Geolocation
import com.evernote.android.room.embedded.NoteReminder
import com.evernote.android.room.embedded.NoteSource
import com.evernote.android.room.types.RoomTypeConverters as GroupTypeConverters
import app.auth.NoteRestrictions
import com.evernote.android.room.types.SmartTagConverters
import app.model3.SyncMode

/**
 * Room looks in these classes for conversions of property types it cannot store in a column
 * directly.
 */
@TypeConverters(
  SmartTagConverters::class,
  GroupTypeConverters::class
)
/**
 * The key pairs guid with linked_notebook_guid, so one note guid can appear once per linked
 * notebook but never twice within one. The created and updated indices start with is_active and
 * note_restrictions, so lookups that filter on those two columns and order by timestamp can be
 * served from the index.
 */
@Entity(tableName = "linked_notes",
        primaryKeys = ["guid", "linked_notebook_guid"],
        indices = [Index(value = ["linked_notebook_guid"], name = "index_linked_notes_notebook_guid"),
                   Index(value = ["content_class"], name = "index_linked_notes_content_class"),
                   Index(value = ["is_active", "note_restrictions", "created"],
                         name = "index_linked_notes_created"),
                   Index(value = ["is_active", "note_restrictions", "updated"],
                         name = "index_linked_notes_updated"),
                   Index(value = ["is_active", "string_group", "string_group", "title_num_val",
                                  "title"], name = "index_linked_notes_title"),
                   Index(value = ["notebook_guid", "is_active", "string_group", "string_group",
                                  "title_num_val", "title"],
                         name = "index_linked_notes_title_notebook_guid")])
data class LinkedNote(val guid: String,
                      @ColumnInfo(name = "notebook_guid") val notebookGuid: String,
                      val title: String,
                      @ColumnInfo(name = "content_length") val contentLength: Int,
                      @ColumnInfo(name = "content_hash") val contentHash: String,
                      @ColumnInfo(name = "created") val createdTimestamp: Long,
                      @ColumnInfo(name = "updated") val updatedTimestamp: Long,
                      @ColumnInfo(name = "deleted") val deletedTimestamp: Long,
                      @ColumnInfo(name = "is_active") val isActive: Boolean,
                      val usn: Int,
                      @ColumnInfo(name = "cached") val isCached: Boolean,
                      @ColumnInfo(name = "dirty") val isDirty: Boolean,
                      @Embedded val address: Address?,
                      @ColumnInfo(name = "subject_date") val subjectTimestamp: Long?,
                      @Embedded val geolocation: Geolocation?,
                      val author: String?,
                      @Embedded val source: NoteSource?,
                      @Embedded val reminder: NoteReminder?,
                      @ColumnInfo(name = "place_name") val placeName: String?,
                      @ColumnInfo(name = "content_class") val contentClass: String?,
                      @ColumnInfo(name = "note_share_date") val noteShareTimestamp: Long?,
                      @ColumnInfo(name = "note_share_key") val noteShareKey: String?,
                      @ColumnInfo(name = "linked_notebook_guid")
                      val linkedNotebookGuid: String,
                      @ColumnInfo(name = "creator_id") val creatorId: Int,
                      @ColumnInfo(name = "last_editor_id") val lastEditorId: Int,
                      @ColumnInfo(name = "conflict_guid") val conflictNoteGuid: String?,
                      @ColumnInfo(name = "state_mask") val noteStateMask: Int,
                      val titleQuality: SyncMode,
                      @ColumnInfo(name = "note_restrictions") val noteRestrictions: NoteRestrictions,
                      @ColumnInfo(name = "last_viewed") val lastViewedDate: Long,
                      @ColumnInfo(name = "string_group") val stringGroup: String?,
                      @ColumnInfo(name = "title_num_val") val titleNumVal: String,
                      @ColumnInfo(name = "was_moved") val wasMoved: Boolean) : Parcelable {


  // Rebuilds a note from a parcel in the order writeToParcel wrote it. Strings for non-null
  // properties are asserted with !!, so a null in one of those slots throws a
  // NullPointerException.
  constructor(parcel: Parcel) : this(parcel.readString()!!,
                                     parcel.readString()!!,
                                     parcel.readString()!!,
                                     parcel.readInt(),
                                     parcel.readString()!!,
                                     parcel.readLong(),
                                     parcel.readLong(),
                                     parcel.readLong(),
                                     parcel.readInt() != 0,
                                     parcel.readInt(),
                                     parcel.readInt() != 0,
                                     parcel.readInt() != 0,
                                     parcel.readInt().takeUnless { it == 0 }?.let {
                                       // A leading int acts as a presence flag. 0 means
                                       // writeToParcel saw null and nothing follows. Any other
                                       // value means the object's own fields come next, so a flag
                                       // of 1 followed by an Address payload yields a non-null
                                       // address.
                                       Address.CREATOR.createFromParcel(parcel)
                                     },
                                     parcel.readInt().takeUnless { it == 0 }?.let {
                                       // The same flag scheme covers a nullable Long, which Parcel
                                       // has no direct form for. A flag of 0 gives
                                       // subjectTimestamp = null and reads no long.
                                       parcel.readLong()
                                     },
                                     parcel.readInt().takeUnless { it == 0 }?.let {
                                       Geolocation.CREATOR.createFromParcel(parcel)
                                     },
                                     parcel.readString(),
                                     parcel.readInt().takeUnless { it == 0 }?.let {
                                       NoteSource.CREATOR.createFromParcel(parcel)
                                     },
                                     parcel.readInt().takeUnless { it == 0 }?.let {
                                       NoteReminder.CREATOR.createFromParcel(parcel)
                                     },
                                     parcel.readString(),
                                     parcel.readString(),
                                     parcel.readInt().takeUnless { it == 0 }?.let {
                                       // noteShareTimestamp uses the same flag-then-long layout,
                                       // so a flag of 0 leaves the next slot for noteShareKey.
                                       parcel.readLong()
                                     },
                                     parcel.readString(),
                                     parcel.readString()!!,
                                     parcel.readInt(),
                                     parcel.readInt(),
                                     parcel.readString(),
                                     parcel.readInt(),
                                     SyncMode.valueOf(parcel.readString()!!),
                                     parcel.readSerializable() as NoteRestrictions,
                                     parcel.readLong(),
                                     parcel.readString(),
                                     parcel.readString()!!,
                                     parcel.readInt() != 0)

  // Writes every property in declaration order. Booleans are encoded as 1 or 0 ints, and nullable
  // objects and Longs are written as a presence flag followed by the value.
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(guid)
    parcel.writeString(notebookGuid)
    parcel.writeString(title)
    parcel.writeInt(contentLength)
    parcel.writeString(contentHash)
    parcel.writeLong(createdTimestamp)
    parcel.writeLong(updatedTimestamp)
    parcel.writeLong(deletedTimestamp)
    parcel.writeInt(if (isActive) 1 else 0)
    parcel.writeInt(usn)
    parcel.writeInt(if (isCached) 1 else 0)
    parcel.writeInt(if (isDirty) 1 else 0)
    // also returns its receiver, so the elvis branch runs only when address is null. A non-null
    // address puts 1 and then the Address fields into the stream.
    address?.also {
      parcel.writeInt(1)
      address.writeToParcel(parcel, 0)
    } ?: run {
      parcel.writeInt(0)
    }
    subjectTimestamp?.also {
      parcel.writeInt(1)
      parcel.writeLong(subjectTimestamp)
    } ?: run {
      parcel.writeInt(0)
    }
    geolocation?.also {
      parcel.writeInt(1)
      geolocation.writeToParcel(parcel, 0)
    } ?: run {
      parcel.writeInt(0)
    }
    // Nullable strings need no flag, because writeString records null itself and readString
    // returns it.
    parcel.writeString(author)
    source?.also {
      parcel.writeInt(1)
      source.writeToParcel(parcel, 0)
    } ?: run {
      parcel.writeInt(0)
    }
    reminder?.also {
      parcel.writeInt(1)
      reminder.writeToParcel(parcel, 0)
    } ?: run {
      parcel.writeInt(0)
    }
    parcel.writeString(placeName)
    parcel.writeString(contentClass)
    noteShareTimestamp?.also {
      parcel.writeInt(1)
      parcel.writeLong(noteShareTimestamp)
    } ?: run {
      parcel.writeInt(0)
    }
    parcel.writeString(noteShareKey)
    parcel.writeString(linkedNotebookGuid)
    parcel.writeInt(creatorId)
    parcel.writeInt(lastEditorId)
    parcel.writeString(conflictNoteGuid)
    parcel.writeInt(noteStateMask)
    // Enums travel by name. The constructor resolves the name with SyncMode.valueOf, which throws
    // IllegalArgumentException if the reading side has no constant of that name.
    parcel.writeString(titleQuality.name)
    // noteRestrictions goes through Java serialization and is read back with readSerializable and
    // a cast to NoteRestrictions.
    parcel.writeSerializable(noteRestrictions)
    parcel.writeLong(lastViewedDate)
    parcel.writeString(stringGroup)
    parcel.writeString(titleNumVal)
    parcel.writeInt(if (wasMoved) 1 else 0)
  }

  // A value of 0 flags no special objects, such as file descriptors, in the flattened form.
  override fun describeContents(): Int {
    return 0
  }

  // Naming the companion CREATOR exposes it as the static CREATOR field that Android looks up when
  // unparcelling a LinkedNote.
  companion object CREATOR : Parcelable.Creator<LinkedNote> {

    override fun createFromParcel(parcel: Parcel): LinkedNote {
      return LinkedNote(parcel)
    }

    /**
     * Supplies an empty typed array for Parcel to fill when it reads arrays of notes.
     */
    override fun newArray(size: Int): Array<LinkedNote?> {
      return arrayOfNulls(size)
    }
  }
}
