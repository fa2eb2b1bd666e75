/*
 * Represents a workspace as a row of the workspaces Room table, keyed by its guid, and makes it
 * Parcelable. writeToParcel and WorkspaceCreator.createFromParcel mirror each other field by
 * field. Nullable numbers carry an int marker, restriction objects go through Java serialization,
 * and the workspace type travels as its enum constant name. Any change to the field list must be
 * made in both methods at the same position.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.appcompat.widget.b_2
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import app.auth.NotebookRestrictions
import util.ExceptionUtils
import imaging.BitmapCompressor
import app.util2.Utils
import app.util.CommonUtils
import workspace.WorkspaceRestrictions
import workspace.WorkspaceType

@Entity(
  tableName = "workspaces"
)
@TypeConverters(
  ExceptionUtils::class,
  Utils::class,
  BitmapCompressor::class
)
data class Workspace(
  @PrimaryKey
  val guid: String,

  @ColumnInfo(name = "contact_id")
  val contactId: Int?,

  val name: String?,

  @ColumnInfo(name = "backing_notebook_guid")
  val backingNotebookGuid: String,

  @ColumnInfo(name = "service_created")
  val serviceCreatedTimestamp: Long?,

  @ColumnInfo(name = "service_updated")
  val serviceUpdatedTimestamp: Long?,

  @ColumnInfo(name = "user_id")
  val userId: Int?,

  val usn: Int,

  @ColumnInfo(name = "sharing_update_counter")
  val sharingUpdateCounter: Int,

  @ColumnInfo(name = "workspace_restrictions")
  val workspaceRestrictions: WorkspaceRestrictions,

  @ColumnInfo(name = "notebook_restrictions")
  val notebookRestrictions: NotebookRestrictions,

  @ColumnInfo(name = "workspace_update_count")
  val workspaceUpdateCount: Int,

  @ColumnInfo(name = "needs_catch_up")
  val needsCatchUp: Boolean,

  @ColumnInfo(name = "is_dirty")
  val isDirty: Boolean,

  @ColumnInfo(name = "description_text")
  val descriptionText: String?,

  @ColumnInfo(name = "workspace_type")
  val workspaceType: WorkspaceType
) : Parcelable {
  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    // The creator applies !! to this string and to backingNotebookGuid, so a null read in either
    // place throws NullPointerException instead of producing a Workspace.
    parcel.writeString(guid)
    // Nullable values are written as a presence flag followed by the value
    contactId?.also {
      b_2.writeMarkerAndInt(parcel, 1, it)
    } ?: parcel.writeInt(0)
    parcel.writeString(name)
    parcel.writeString(backingNotebookGuid)
    serviceCreatedTimestamp?.also {
      CommonUtils.writeIntAndLong(parcel, 1, it)
    } ?: parcel.writeInt(0)
    serviceUpdatedTimestamp?.also {
      CommonUtils.writeIntAndLong(parcel, 1, it)
    } ?: parcel.writeInt(0)
    userId?.also {
      b_2.writeMarkerAndInt(parcel, 1, it)
    } ?: parcel.writeInt(0)
    parcel.writeInt(usn)
    parcel.writeInt(sharingUpdateCounter)
    // Both restriction values are written with Java serialization. The creator casts each result
    // back, so if the two get out of order it throws ClassCastException.
    parcel.writeSerializable(workspaceRestrictions)
    parcel.writeSerializable(notebookRestrictions)
    parcel.writeInt(workspaceUpdateCount)
    // Booleans travel as 1 or 0, and the creator reads any nonzero int back as true.
    parcel.writeInt(if (needsCatchUp) 1 else 0 )
    parcel.writeInt(if (isDirty) 1 else 0 )
    parcel.writeString(descriptionText)
    // Only the constant name is written. WorkspaceType.valueOf throws IllegalArgumentException if
    // the name read has no matching constant, for example after a rename.
    parcel.writeString(workspaceType.name)
  }

  companion object {
    @JvmField val CREATOR: Parcelable.Creator<Workspace> = WorkspaceCreator()

  }

  class WorkspaceCreator: Parcelable.Creator<Workspace> {
    /**
     * Returns an array of the requested size with every slot null.
     */
    override fun newArray(size: Int): Array<Workspace?> = arrayOfNulls(size)

    /**
     * Named arguments keep each read tied to its field, but the reads still run in the order the
     * arguments are written here. That order must match the write order in writeToParcel.
     */
    override fun createFromParcel(parcel: Parcel): Workspace = Workspace(
        guid = parcel.readString()!!,
        contactId = if (parcel.readInt() != 0) parcel.readInt() else null,
        name = parcel.readString(),
        backingNotebookGuid = parcel.readString()!!,
        serviceCreatedTimestamp = if (parcel.readInt() != 0) parcel.readLong() else null,
        serviceUpdatedTimestamp = if (parcel.readInt() != 0) parcel.readLong() else null,
        userId = if (parcel.readInt() != 0) parcel.readInt() else null,
        usn = parcel.readInt(),
        sharingUpdateCounter = parcel.readInt(),
        workspaceRestrictions = parcel.readSerializable() as WorkspaceRestrictions,
        notebookRestrictions = parcel.readSerializable() as NotebookRestrictions,
        workspaceUpdateCount = parcel.readInt(),
        needsCatchUp = parcel.readInt() != 0,
        isDirty = parcel.readInt() != 0,
        descriptionText = parcel.readString(),
        workspaceType = WorkspaceType.valueOf(parcel.readString()!!)
    )

  }
}
