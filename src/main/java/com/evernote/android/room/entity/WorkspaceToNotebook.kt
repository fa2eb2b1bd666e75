/*
 * Defines one Room row linking a workspace to a notebook, which can also be passed through an
 * Android Parcel as two Strings.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * The composite key stores each workspace–notebook pair at most once, so a notebook may belong to
 * several workspaces.
 */
@Entity(tableName = "workspaces_to_notebook", primaryKeys = ["workspace_guid", "notebook_guid"])
data class WorkspaceToNotebook(
    @ColumnInfo(name = "workspace_guid")
    val workspaceGuid: String,
    @ColumnInfo(name = "notebook_guid")
    val notebookGuid: String
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(workspaceGuid)
            writeString(notebookGuid)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WorkspaceToNotebook> = NotebookCreator()
    }

    class NotebookCreator : Parcelable.Creator<WorkspaceToNotebook> {

        override fun newArray(size: Int): Array<out WorkspaceToNotebook?>? = arrayOfNulls(size)

        /**
         * Reads the GUIDs in the order writeToParcel wrote them. The !! assertions throw if either
         * value is null.
         */
        override fun createFromParcel(parcel: Parcel): WorkspaceToNotebook? {
            return WorkspaceToNotebook(
                workspaceGuid = parcel.readString()!!,
                notebookGuid = parcel.readString()!!
            )
        }
    }
}
