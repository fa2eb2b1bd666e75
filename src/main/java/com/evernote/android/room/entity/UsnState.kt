/*
 * Keeps update sequence state as a row of the usn_state Room table and lets it be passed in a
 * Parcel. The creator reads fields in exactly the order writeToParcel emits them, and each
 * nullable Int is preceded by an int marker.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.appcompat.widget.b_2
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * With autoGenerate on an Int key, Room treats an id of 0 as unset on insert and assigns a new
 * one.
 */
@Entity(tableName = "usn_state")
data class UsnState(
  @PrimaryKey(autoGenerate = true)
  val id: Int,

  val usn: Int?,

  @ColumnInfo(name = "business_usn")
  val businessUsn: Int?,

  @ColumnInfo(name = "msg_max_event_id")
  val messageMaxEventId: Int?,

  @ColumnInfo(name = "initial_update_count")
  val initialUpdateCount: Int,

  @ColumnInfo(name = "is_backfilling_business")
  val isBackfillingBusiness: Boolean
) : Parcelable {

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeInt(id)
    // Nullable values are written as a presence flag followed by the value
    usn?.also {
      b_2.writeMarkerAndInt(parcel, 1, it)
    } ?: parcel.writeInt(0)
    businessUsn?.also {
      b_2.writeMarkerAndInt(parcel, 1, it)
    } ?: parcel.writeInt(0)
    messageMaxEventId?.also {
      b_2.writeMarkerAndInt(parcel, 1, it)
    } ?: parcel.writeInt(0)
    parcel.writeInt(initialUpdateCount)
    parcel.writeInt(if (isBackfillingBusiness) 1 else 0)
  }

  companion object {
    @JvmField val CREATOR: Parcelable.Creator<UsnState> = UsnStateCreator()
  }

  class UsnStateCreator : Parcelable.Creator<UsnState> {
    override fun newArray(size: Int): Array<UsnState?> = arrayOfNulls(size)

    /**
     * Suppose the markers read after id are 0, then 1 followed by 7. usn becomes null without
     * consuming a value, and businessUsn becomes 7.
     */
    override fun createFromParcel(parcel: Parcel): UsnState = UsnState(
        parcel.readInt(),
        if (parcel.readInt() != 0 ) parcel.readInt() else null,
        if (parcel.readInt() != 0 ) parcel.readInt() else null,
        if (parcel.readInt() != 0 ) parcel.readInt() else null,
        parcel.readInt(),
        parcel.readInt() != 0
    )
  }
}
