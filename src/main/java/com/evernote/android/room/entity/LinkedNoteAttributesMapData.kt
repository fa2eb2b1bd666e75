/*
 * Stores one key/value attribute of a note in a linked notebook as a Room row, and lets it travel
 * as a Parcelable. The primary key of guid, key and linked_notebook_guid allows one value per key
 * for each note within each linked notebook. writeToParcel and the Parcel constructor share a
 * fixed five-field order, and CREATOR routes parcels to that constructor.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.TypeConverters

import imaging.BitmapCompressor
import app.model3.StorageType

@TypeConverters(BitmapCompressor::class)
@Entity(tableName = "linked_note_attribs_map_data",
        primaryKeys = ["guid", "key", "linked_notebook_guid"])
data class LinkedNoteAttributesMapData(val guid: String,
                                       val key: String,
                                       val value: String?,
                                       @ColumnInfo(name = "map_type")
                                       val mapType: StorageType,
                                       @ColumnInfo(name = "linked_notebook_guid")
                                       val linkedNotebookGuid: String) : Parcelable {
  /**
   * Only value may be null; the other strings are asserted with !!. mapType is rebuilt with
   * StorageType.valueOf from the name writeToParcel wrote, which throws IllegalArgumentException
   * for an unknown name.
   */
  constructor(parcel: Parcel) : this(parcel.readString()!!, parcel.readString()!!,
                                     parcel.readString(),
                                     StorageType.valueOf(parcel.readString()!!),
                                     parcel.readString()!!)

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(guid)
    parcel.writeString(key)
    parcel.writeString(value)
    parcel.writeString(mapType.name)
    parcel.writeString(linkedNotebookGuid)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<LinkedNoteAttributesMapData> {
    override fun createFromParcel(parcel: Parcel): LinkedNoteAttributesMapData {
      return LinkedNoteAttributesMapData(parcel)
    }

    override fun newArray(size: Int): Array<LinkedNoteAttributesMapData?> {
      return arrayOfNulls(size)
    }
  }
}
