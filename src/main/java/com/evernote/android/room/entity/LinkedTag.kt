/*
 * Maps one row of linked_tags_table, keyed by the pair of tag guid and linked_notebook_guid, and
 * lets the object be passed through an Android Parcel. The stored column linked_notebook_guid
 * holds either a linked notebook guid or a business id, and isTargetBusinessId says which one. The
 * init block splits that value into two derived fields that Room does not store. writeToParcel and
 * CREATOR.createFromParcel must keep the same field order, and equals, hashCode and toString use
 * the same seven constructor values.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Index

@Entity(
    tableName = "linked_tags_table",
    primaryKeys =
        ["guid", "linked_notebook_guid"],
    indices = [
        Index(value = ["linked_notebook_guid"]),
    ],
)
class LinkedTag(
    val guid: String,
    @ColumnInfo(name = "parent_guid")
    val parentGuid: String?,
    val name: String,
    val usn: Int,
    @ColumnInfo(name = "dirty")
    val isDirty: Boolean,
    linkedNotebookOrBusinessId: String,
    @ColumnInfo(name = "id_type")
    val isTargetBusinessId: Boolean,
) : Parcelable {
    /**
     * This is a plain constructor parameter plus a body property, so every construction, whether
     * by Room or by createFromParcel, runs init and fills the derived fields.
     */
    @ColumnInfo(name = "linked_notebook_guid")
    val linkedNotebookOrBusinessId: String
    /**
     * Room does not store this field. It is non-null only when isTargetBusinessId is false, and
     * then it equals linkedNotebookOrBusinessId.
     */
    @Ignore
    val linkedNotebookGuid: String?
    @Ignore
    val businessId: Int?

    init {
        this.linkedNotebookOrBusinessId = linkedNotebookOrBusinessId
        this.linkedNotebookGuid = if (!isTargetBusinessId) linkedNotebookOrBusinessId else null
        // When the flag is true, the stored value must parse as a decimal Int, so "42" gives 42.
        // Any other text makes toInt throw NumberFormatException, and the object is not built.
        this.businessId = if (isTargetBusinessId) linkedNotebookOrBusinessId.toInt() else null
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(
        dest: Parcel,
        flags: Int,
    ) {
        dest.writeString(guid)
        dest.writeString(parentGuid)
        dest.writeString(name)
        dest.writeInt(usn)
        // Booleans are written as 1 or 0, and createFromParcel reads any non-zero value as true.
        dest.writeInt(if (isDirty) 1 else 0)
        dest.writeString(linkedNotebookOrBusinessId)
        dest.writeInt(if (isTargetBusinessId) 1 else 0)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LinkedTag) return false

        if (guid != other.guid) return false
        if (parentGuid != other.parentGuid) return false
        if (name != other.name) return false
        if (usn != other.usn) return false
        if (isDirty != other.isDirty) return false
        if (linkedNotebookOrBusinessId != other.linkedNotebookOrBusinessId) return false
        if (isTargetBusinessId != other.isTargetBusinessId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = guid.hashCode()
        result = 31 * result + (parentGuid?.hashCode() ?: 0)
        result = 31 * result + name.hashCode()
        result = 31 * result + usn
        result = 31 * result + (if (isDirty) 1 else 0)
        result = 31 * result + linkedNotebookOrBusinessId.hashCode()
        result = 31 * result + (if (isTargetBusinessId) 1 else 0)
        return result
    }

    override fun toString(): String = "LinkedTag(guid=$guid, parentGuid=$parentGuid, name=$name, usn=$usn, isDirty=$isDirty, linkedNotebookOrBusinessId=$linkedNotebookOrBusinessId, isTargetBusinessId=$isTargetBusinessId)"

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that the Parcel
     * framework looks up.
     */
    companion object CREATOR : Parcelable.Creator<LinkedTag> {
        /**
         * Reads values in the exact order writeToParcel wrote them. The !! reads match guid, name
         * and the combined id, which are non-null and so are never written as null.
         */
        override fun createFromParcel(parcel: Parcel): LinkedTag =
            LinkedTag(
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readString()!!,
                parcel.readInt() != 0,
            )

        override fun newArray(size: Int): Array<LinkedTag?> = arrayOfNulls(size)
    }
}
