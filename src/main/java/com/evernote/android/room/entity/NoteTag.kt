/*
 * Links one note guid to one tag guid as a Room row of a many-to-many join table, and parcels both
 * strings in declaration order.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index

/**
 * The primary key makes each note/tag pair unique. The two indexes hold the same columns in
 * opposite orders, so lookups starting from either a note guid or a tag guid can use an index
 * prefix.
 */
@Entity(
    tableName = "note_tag",
    primaryKeys = ["note_guid", "tag_guid"],
    indices = [
        Index(name = "index_note_tag", value = ["note_guid", "tag_guid"]),
        Index(name = "index_tag_note", value = ["tag_guid", "note_guid"])
    ]
)
data class NoteTag(
    @ColumnInfo(name = "note_guid")
    val noteGuid: String,

    @ColumnInfo(name = "tag_guid")
    val tagGuid: String
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(noteGuid)
        dest.writeString(tagGuid)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NoteTag> = NoteTagCreator()
    }

    class NoteTagCreator : Parcelable.Creator<NoteTag> {
        /**
         * Arguments are evaluated left to right, so the first string read becomes noteGuid,
         * matching the writer.
         */
        override fun createFromParcel(source: Parcel) = NoteTag(source.readString()!!, source.readString()!!)
        override fun newArray(size: Int) = arrayOfNulls<NoteTag?>(size)
    }
}
