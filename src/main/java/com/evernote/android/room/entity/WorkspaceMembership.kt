/*
 * Defines one Room row for a recipient's membership in a workspace, which can also be passed
 * through an Android Parcel. writeToParcel writes the fields in a fixed order, and
 * MembershipCreator.createFromParcel reads them back in that same order. Enum fields travel as
 * their constant names. Nullable fields carry a presence flag, so a parcel's length depends on
 * which values are set.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.TypeConverters
import com.evernote.database.dao.DimensionUtil
import sharing.RecipientType
import types.WorkspacePrivilege
import imaging.BitmapCompressor

/**
 * The three-column key allows one row per workspace, recipient type and recipient id. A second
 * insert with the same triple conflicts with the first, while other recipient types for the same
 * id may coexist. The privilege field has no ColumnInfo, so its column takes the field name.
 */
@Entity(tableName = "workspaces_membership", primaryKeys = ["workspace_guid", "recipient_type", "recipient_id"])
@TypeConverters(value = [BitmapCompressor::class, DimensionUtil::class])
data class WorkspaceMembership(
    @ColumnInfo(name = "workspace_guid")
    val workspaceGuid: String,

    @ColumnInfo(name = "recipient_type")
    val recipientType: RecipientType,

    @ColumnInfo(name = "recipient_id")
    val recipientId: Int,

    @ColumnInfo(name = "sharer_user_id")
    val sharerUserId: Int?,

    @ColumnInfo(name = "entity_owner_id")
    val entityOwnerId: Int?,
    @ColumnInfo(name = "service_created")
    val serviceCreatedAtTimestamp: Long?,

    @ColumnInfo(name = "service_updated")
    val serviceUpdatedAtTimestamp: Long?,

    val privilege: WorkspacePrivilege?,

    @ColumnInfo(name = "restrictions_for_manage")
    val restrictionsForManage: Long?
) : Parcelable {

    /**
     * Returns 0 because the parcel holds no file descriptors or other special objects.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(workspaceGuid)
            // The enum is written by name and read back with valueOf. That call throws on an
            // unknown name, so renaming a constant breaks parcels written under the old name.
            writeString(recipientType.name)
            writeInt(recipientId)
            // Each nullable value is preceded by a presence flag (1 = present, 0 = null)
            if (sharerUserId != null) {
                // For example, sharerUserId 42 writes the ints 1 then 42, while null writes only
                // 0.
                writeInt(1)
                writeInt(sharerUserId)
            } else {
                writeInt(0)
            }
            if (entityOwnerId != null) {
                writeInt(1)
                writeInt(entityOwnerId)
            } else {
                writeInt(0)
            }
            if (serviceCreatedAtTimestamp != null) {
                writeInt(1)
                writeLong(serviceCreatedAtTimestamp)
            } else {
                writeInt(0)
            }
            if (serviceUpdatedAtTimestamp != null) {
                writeInt(1)
                writeLong(serviceUpdatedAtTimestamp)
            } else {
                writeInt(0)
            }
            if (privilege != null) {
                writeInt(1)
                // Nullable enums use the same flag and then their name.
                writeString(privilege.name)
            } else {
                writeInt(0)
            }
            if (restrictionsForManage != null) {
                writeInt(1)
                writeLong(restrictionsForManage)
            } else {
                writeInt(0)
            }
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which the Android framework looks up when it
         * unparcels.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<WorkspaceMembership> = MembershipCreator()
    }

    class MembershipCreator : Parcelable.Creator<WorkspaceMembership> {

        override fun newArray(size: Int): Array<out WorkspaceMembership?>? = arrayOfNulls(size)

        override fun createFromParcel(parcel: Parcel): WorkspaceMembership? {
            // Arguments are evaluated top to bottom and must mirror writeToParcel exactly, because
            // each read consumes the next value. The two non-null Strings are asserted with !!, so
            // a null there throws.
            return WorkspaceMembership(
                workspaceGuid = parcel.readString()!!,
                recipientType = RecipientType.valueOf(parcel.readString()!!),
                recipientId = parcel.readInt(),
                sharerUserId = if (parcel.readInt() != 0) parcel.readInt() else null,
                entityOwnerId = if (parcel.readInt() != 0) parcel.readInt() else null,
                serviceCreatedAtTimestamp = if (parcel.readInt() != 0) parcel.readLong() else null,
                serviceUpdatedAtTimestamp = if (parcel.readInt() != 0) parcel.readLong() else null,
                privilege = if (parcel.readInt() != 0) WorkspacePrivilege.valueOf(parcel.readString()!!) else null,
                restrictionsForManage = if (parcel.readInt() != 0) parcel.readLong() else null
            )
        }
    }

}
