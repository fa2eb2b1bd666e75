/*
 * Maps one row of the linked_note_tag table, which links a note to a tag within a linked notebook,
 * and lets that row travel in a Parcel. writeToParcel writes the three strings in a fixed order,
 * and the private Parcel constructor reads them back in the same order when CREATOR calls it.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index

/**
 * The primary key includes linked_notebook_guid, so the same note and tag pair may appear once per
 * notebook. The two indices let lookups start from either the note or the tag.
 */
@Entity(tableName = "linked_note_tag",
        indices = [Index(name = "index_linked_note_tag", value = ["note_guid", "tag_guid"]),
            Index(name = "index_linked_tag_note", value = ["tag_guid", "note_guid"])],
        primaryKeys = ["linked_notebook_guid", "note_guid", "tag_guid"])
data class LinkedNoteTag(
        @ColumnInfo(name = "note_guid") private val noteGuid: String,
        @ColumnInfo(name = "tag_guid") private val tagGuid: String,
        @ColumnInfo(name = "linked_notebook_guid") private val linkedNotebookGuid: String) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.noteGuid)
        dest.writeString(this.tagGuid)
        dest.writeString(this.linkedNotebookGuid)
    }

    companion object CREATOR : Parcelable.Creator<LinkedNoteTag> {
        override fun createFromParcel(parcel: Parcel): LinkedNoteTag {
            return LinkedNoteTag(parcel)
        }

        override fun newArray(size: Int): Array<LinkedNoteTag?> {
            return arrayOfNulls(size)
        }
    }

    private constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!)
}
