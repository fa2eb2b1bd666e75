/*
 * Maps one remote notebook record to a row of the remote_notebooks Room table and also lets the
 * same object travel through an Android Parcel. Room fills and stores the constructor properties
 * through the column annotations and the listed type converters. On the parcel path, writeToParcel
 * runs on the sender, and CREATOR.createFromParcel calls the Parcel constructor on the receiver.
 * The two parcel methods share a strict field order and encoding, so a field added or moved in one
 * must be added or moved at the same place in the other. equals, hashCode and toString are written
 * out by hand over all 39 properties.
 */
package com.evernote.android.room.entity

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.evernote.payment.CommonTypeConverters
import com.evernote.android.room.types.RoomTypeConverters as BitUtils
import com.evernote.android.room.types.RoomTypeConverters as GroupTypeConverters
import converter.ConverterTypes
import app.auth.NotebookRestrictions
import util.ExceptionUtils
import app.model.enums.NotebookKind
import app.model.enums.NotificationMode
import app.model.enums.SharingLevel

/**
 * Room entity stored in the `remote_notebooks` table; also [Parcelable].
 */
@Entity(
    tableName = "remote_notebooks",
    indices = [
        Index(
            name = "index_remote_notebooks_notebook_guid",
            value = ["notebook_guid"]
        ),
        Index(
            name = "index_remote_notebooks_share_name",
            value = ["name_string_group", "name_num_val", "share_name", "share_name"]
        )
    ])
/**
 * Converters declared on the entity class apply to every property of this entity, so Room can map
 * property types that it cannot store as plain column values.
 */
@TypeConverters(
    value = [
        ExceptionUtils::class, ConverterTypes::class,
        GroupTypeConverters::class, BitUtils::class, CommonTypeConverters::class
    ]
)
data class RemoteNotebook(
    @PrimaryKey private val guid: String,

    @ColumnInfo(name = "usn") private val usn: Int,

    @ColumnInfo(name = "share_name") private val name: String?,

    @ColumnInfo(name = "user_name") private val username: String?,

    @ColumnInfo(name = "shard_id") private val shardId: String?,

    @ColumnInfo(name = "share_key") private val sharedNotebookGlobalId: String?,

    private val uri: Uri?,

    @ColumnInfo(name = "uploaded") private val uploadedSize: Long,

    @ColumnInfo(name = "sync_mode") private val syncMode: SharingLevel,

    @ColumnInfo(name = "notebook_guid")private val notebookGuid: String?,

    @ColumnInfo(name = "notestore_url") private val noteStoreUrl: Uri?,

    @ColumnInfo(name = "web_prefix_url") private val webPrefixUrl: Uri?,

    @ColumnInfo(name = "stack") private val stackName: String?,

    @ColumnInfo(name = "dirty") private val isDirty: Boolean,

    @ColumnInfo(name = "permissions") private val notebookRestrictions: NotebookRestrictions,

    @ColumnInfo(name = "business_id") private val businessId: Int?,

    @ColumnInfo(name = "subscription_settings") private val subscriptionSettings: NotificationMode,

    @ColumnInfo(name = "are_subscription_settings_dirty") private val areSubscriptionSettingsDirty: Boolean,

    @ColumnInfo(name = "share_id") private val shareId: Int?,

    @ColumnInfo(name = "user_id") private val userId: Int?,

    @ColumnInfo(name = "needs_catch_up") private val needsCatchUp: Boolean,

    @ColumnInfo(name = "note_count") private val noteCount: Int,

    @ColumnInfo(name = "nb_order") private val notebookOrder: Long,

    @ColumnInfo(name = "linked_update_count") private val linkedUpdateCount: Int,

    private val contact: String?,

    @ColumnInfo(name = "user_last_updated") private val userLastUpdatedTimestamp: Long?,

    @ColumnInfo(name = "published_to_business") private val isPublishedToBusiness: Boolean,

    @ColumnInfo(name = "share_name_dirty") private val isShareNameDirty: Boolean,

    @ColumnInfo(name = "stack_dirty") private val isStackNameDirty: Boolean,

    @ColumnInfo(name = "downloaded") private val isDownloaded: Boolean,

    @ColumnInfo(name = "name_string_group") private val nameStringGroup: String?,

    @ColumnInfo(name = "name_num_val") private val nameNumVal: Int?,

    @ColumnInfo(name = "stack_string_group") private val stackStringGroup: String?,

    @ColumnInfo(name = "stack_num_val") private val stackNumVal: Int?,

    @ColumnInfo(name = "remote_source") private val remoteSource: NotebookKind,

    @ColumnInfo(name = "notebook_usn") private val notebookUsn: Int,

    @ColumnInfo(name = "service_updated") private val serviceUpdatedTimestamp: Long?,

    @ColumnInfo(name = "service_created") private val serviceCreatedTimestamp: Long?,

    @ColumnInfo(name = "workspace_association_dirty") private val isWorkspaceAssociationDirty: Boolean

) : Parcelable {


    // Rebuilds an instance by reading fields in exactly the order writeToParcel wrote them; Kotlin
    // evaluates constructor arguments left to right, which keeps every read aligned. Nullable Int
    // and Long values arrive as a presence flag, followed by the value only when the flag is
    // non-zero. For example, businessId 42 is read as 1 then 42, while null is a single 0. A
    // boolean is true for any non-zero int. The !! calls throw if null was read, and valueOf
    // throws IllegalArgumentException for a name the enum does not have.
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readParcelable(RemoteNotebook::class.java.classLoader),
        parcel.readLong(),
        SharingLevel.valueOf(parcel.readString()!!),
        parcel.readString(),
        parcel.readParcelable(RemoteNotebook::class.java.classLoader),
        parcel.readParcelable(RemoteNotebook::class.java.classLoader),
        parcel.readString(),
        parcel.readInt() != 0,
        parcel.readSerializable() as NotebookRestrictions,
        if (parcel.readInt() == 0)
            null
        else
            parcel.readInt(),
        NotificationMode.valueOf(parcel.readString()!!),
        parcel.readInt() != 0,
        if (parcel.readInt() == 0)
            null
        else
            parcel.readInt(),
        if (parcel.readInt() == 0)
            null
        else
            parcel.readInt(),
        parcel.readInt() != 0,
        parcel.readInt(),
        parcel.readLong(),
        parcel.readInt(),
        parcel.readString(),
        if (parcel.readInt() == 0)
            null
        else
            parcel.readLong(),
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readString(),
        if (parcel.readInt() == 0)
            null
        else
            parcel.readInt(),
        parcel.readString(),
        if (parcel.readInt() == 0)
            null
        else
            parcel.readInt(),
        NotebookKind.valueOf(parcel.readString()!!),
        parcel.readInt(),
        if (parcel.readInt() == 0)
            null
        else
            parcel.readLong(),
        if (parcel.readInt() == 0)
            null
        else
            parcel.readLong(),
        parcel.readInt() != 0
    )


    // Two instances are equal only when all 39 properties match, and this is the same set hashCode
    // mixes, so equal objects always produce equal hashes.
    override fun equals(other: Any?): Boolean {
        // Identity shortcut that skips every field comparison when both references point to one
        // object.
        if (this === other) return true

        // Rejects null and other types; after this check the smart cast lets the code read other's
        // private properties, which Kotlin allows within the same class.
        if (other !is RemoteNotebook) return false

        // Checks run in declaration order and return at the first difference, so a guid mismatch
        // ends the comparison before any later field is touched.
        if (guid != other.guid) return false
        if (usn != other.usn) return false
        if (name != other.name) return false
        if (username != other.username) return false
        if (shardId != other.shardId) return false
        if (sharedNotebookGlobalId != other.sharedNotebookGlobalId) return false
        // Uri, enum and NotebookRestrictions values are compared with their own equals, not by
        // reference.
        if (uri != other.uri) return false
        if (uploadedSize != other.uploadedSize) return false
        if (syncMode != other.syncMode) return false
        if (notebookGuid != other.notebookGuid) return false
        if (noteStoreUrl != other.noteStoreUrl) return false
        if (webPrefixUrl != other.webPrefixUrl) return false
        if (stackName != other.stackName) return false
        if (isDirty != other.isDirty) return false
        if (notebookRestrictions != other.notebookRestrictions) return false
        if (businessId != other.businessId) return false
        if (subscriptionSettings != other.subscriptionSettings) return false
        if (areSubscriptionSettingsDirty != other.areSubscriptionSettingsDirty) return false
        if (shareId != other.shareId) return false
        if (userId != other.userId) return false
        if (needsCatchUp != other.needsCatchUp) return false
        if (noteCount != other.noteCount) return false
        if (notebookOrder != other.notebookOrder) return false
        if (linkedUpdateCount != other.linkedUpdateCount) return false
        if (contact != other.contact) return false
        if (userLastUpdatedTimestamp != other.userLastUpdatedTimestamp) return false
        if (isPublishedToBusiness != other.isPublishedToBusiness) return false
        if (isShareNameDirty != other.isShareNameDirty) return false
        if (isStackNameDirty != other.isStackNameDirty) return false
        if (isDownloaded != other.isDownloaded) return false
        if (nameStringGroup != other.nameStringGroup) return false
        if (nameNumVal != other.nameNumVal) return false
        if (stackStringGroup != other.stackStringGroup) return false
        if (stackNumVal != other.stackNumVal) return false
        if (remoteSource != other.remoteSource) return false
        if (notebookUsn != other.notebookUsn) return false
        if (serviceUpdatedTimestamp != other.serviceUpdatedTimestamp) return false
        if (serviceCreatedTimestamp != other.serviceCreatedTimestamp) return false
        if (isWorkspaceAssociationDirty != other.isWorkspaceAssociationDirty) return false

        // Reached only when no property differed.
        return true
    }

    // Folds each property into a running value as result = 31 * result + fieldHash, in the same
    // order as equals; Int arithmetic wraps silently on overflow. Nulls and false add 0, true adds
    // 1, Int properties add their own value, and Long properties use Long.hashCode.
    override fun hashCode(): Int {
        // guid cannot be null, so its hash seeds the result without a null check.
        var result = guid.hashCode()
        // Example: if guid hashes to 10 and usn is 5, result becomes 31 * 10 + 5 = 315 before name
        // is mixed in.
        result = 31 * result + usn
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (username?.hashCode() ?: 0)
        result = 31 * result + (shardId?.hashCode() ?: 0)
        result = 31 * result + (sharedNotebookGlobalId?.hashCode() ?: 0)
        result = 31 * result + (uri?.hashCode() ?: 0)
        // Long.hashCode XORs the high and low 32 bits, so 1L shl 32 hashes to 1, the same as the
        // Long value 1.
        result = 31 * result + uploadedSize.hashCode()
        result = 31 * result + syncMode.hashCode()
        result = 31 * result + (notebookGuid?.hashCode() ?: 0)
        result = 31 * result + (noteStoreUrl?.hashCode() ?: 0)
        result = 31 * result + (webPrefixUrl?.hashCode() ?: 0)
        result = 31 * result + (stackName?.hashCode() ?: 0)
        result = 31 * result + (if (isDirty) 1 else 0)
        result = 31 * result + notebookRestrictions.hashCode()
        result = 31 * result + (businessId?.hashCode() ?: 0)
        result = 31 * result + subscriptionSettings.hashCode()
        result = 31 * result + (if (areSubscriptionSettingsDirty) 1 else 0)
        result = 31 * result + (shareId?.hashCode() ?: 0)
        result = 31 * result + (userId?.hashCode() ?: 0)
        result = 31 * result + (if (needsCatchUp) 1 else 0)
        result = 31 * result + noteCount
        result = 31 * result + notebookOrder.hashCode()
        result = 31 * result + linkedUpdateCount
        result = 31 * result + (contact?.hashCode() ?: 0)
        result = 31 * result + (userLastUpdatedTimestamp?.hashCode() ?: 0)
        result = 31 * result + (if (isPublishedToBusiness) 1 else 0)
        result = 31 * result + (if (isShareNameDirty) 1 else 0)
        result = 31 * result + (if (isStackNameDirty) 1 else 0)
        result = 31 * result + (if (isDownloaded) 1 else 0)
        result = 31 * result + (nameStringGroup?.hashCode() ?: 0)
        result = 31 * result + (nameNumVal?.hashCode() ?: 0)
        result = 31 * result + (stackStringGroup?.hashCode() ?: 0)
        result = 31 * result + (stackNumVal?.hashCode() ?: 0)
        result = 31 * result + remoteSource.hashCode()
        result = 31 * result + notebookUsn
        result = 31 * result + (serviceUpdatedTimestamp?.hashCode() ?: 0)
        result = 31 * result + (serviceCreatedTimestamp?.hashCode() ?: 0)
        result = 31 * result + (if (isWorkspaceAssociationDirty) 1 else 0)
        // Changing which properties are mixed in here without changing equals the same way would
        // let equal objects hash differently.
        return result
    }

    // Prints every property in declaration order, including names, the contact and URLs, so
    // anything that logs this string records all of those values.
    override fun toString(): String {
        return "RemoteNotebook(guid=$guid, usn=$usn, name=$name, username=$username, shardId=$shardId, sharedNotebookGlobalId=$sharedNotebookGlobalId, uri=$uri, uploadedSize=$uploadedSize, syncMode=$syncMode, notebookGuid=$notebookGuid, noteStoreUrl=$noteStoreUrl, webPrefixUrl=$webPrefixUrl, stackName=$stackName, isDirty=$isDirty, notebookRestrictions=$notebookRestrictions, businessId=$businessId, subscriptionSettings=$subscriptionSettings, areSubscriptionSettingsDirty=$areSubscriptionSettingsDirty, shareId=$shareId, userId=$userId, needsCatchUp=$needsCatchUp, noteCount=$noteCount, notebookOrder=$notebookOrder, linkedUpdateCount=$linkedUpdateCount, contact=$contact, userLastUpdatedTimestamp=$userLastUpdatedTimestamp, isPublishedToBusiness=$isPublishedToBusiness, isShareNameDirty=$isShareNameDirty, isStackNameDirty=$isStackNameDirty, isDownloaded=$isDownloaded, nameStringGroup=$nameStringGroup, nameNumVal=$nameNumVal, stackStringGroup=$stackStringGroup, stackNumVal=$stackNumVal, remoteSource=$remoteSource, notebookUsn=$notebookUsn, serviceUpdatedTimestamp=$serviceUpdatedTimestamp, serviceCreatedTimestamp=$serviceCreatedTimestamp, isWorkspaceAssociationDirty=$isWorkspaceAssociationDirty)"
    }

    // Writes fields in the same order the Parcel constructor reads them, and passes flags through
    // to the nested Uri writes. Nullable Int and Long fields get a 1/0 presence marker that tells
    // the reader whether to consume a value. Enums are written as their name strings and booleans
    // as 1 or 0.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // guid is non-null, so the reader's !! after readString holds for data written here.
        parcel.writeString(guid)
        parcel.writeInt(usn)
        parcel.writeString(name)
        parcel.writeString(username)
        parcel.writeString(shardId)
        parcel.writeString(sharedNotebookGlobalId)
        // writeParcelable records the Uri's class along with its content, so readParcelable can
        // rebuild it with the supplied class loader; when null is written, readParcelable returns
        // null.
        parcel.writeParcelable(uri, flags)
        parcel.writeLong(uploadedSize)
        // Writing the enum name instead of the ordinal means reordering enum constants does not
        // change decoding, but renaming or removing a constant makes valueOf throw on read.
        parcel.writeString(syncMode.name)
        parcel.writeString(notebookGuid)
        parcel.writeParcelable(noteStoreUrl, flags)
        parcel.writeParcelable(webPrefixUrl, flags)
        parcel.writeString(stackName)
        // Example: isDirty true writes 1 and false writes 0; the reader turns any non-zero value
        // back into true.
        parcel.writeInt(if (isDirty) 1 else 0)
        // NotebookRestrictions goes through Java serialization, and the reader casts the result
        // back, so the type must remain Serializable.
        parcel.writeSerializable(notebookRestrictions)
        // The smart cast of businessId to Int inside the branch works because it is a val and
        // cannot change between the check and the write. Example: 42 writes ints 1 then 42, while
        // null writes only 0, so the value takes one slot instead of two.
        if (businessId != null) {
            parcel.writeInt(1)
            parcel.writeInt(businessId)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(subscriptionSettings.name)
        parcel.writeInt(if (areSubscriptionSettingsDirty) 1 else 0)
        if (shareId != null) {
            parcel.writeInt(1)
            parcel.writeInt(shareId)
        } else {
            parcel.writeInt(0)
        }
        if (userId != null) {
            parcel.writeInt(1)
            parcel.writeInt(userId)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeInt(if (needsCatchUp) 1 else 0)
        parcel.writeInt(noteCount)
        parcel.writeLong(notebookOrder)
        parcel.writeInt(linkedUpdateCount)
        // contact may be null; writeString records the null and readString returns it as null.
        parcel.writeString(contact)
        if (userLastUpdatedTimestamp != null) {
            parcel.writeInt(1)
            parcel.writeLong(userLastUpdatedTimestamp)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeInt(if (isPublishedToBusiness) 1 else 0)
        parcel.writeInt(if (isShareNameDirty) 1 else 0)
        parcel.writeInt(if (isStackNameDirty) 1 else 0)
        parcel.writeInt(if (isDownloaded) 1 else 0)
        parcel.writeString(nameStringGroup)
        if (nameNumVal != null) {
            parcel.writeInt(1)
            parcel.writeInt(nameNumVal)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(stackStringGroup)
        if (stackNumVal != null) {
            parcel.writeInt(1)
            parcel.writeInt(stackNumVal)
        } else {
            parcel.writeInt(0)
        }
        // remoteSource is non-null, so the name written here satisfies the reader's !! before
        // valueOf.
        parcel.writeString(remoteSource.name)
        parcel.writeInt(notebookUsn)
        if (serviceUpdatedTimestamp != null) {
            parcel.writeInt(1)
            parcel.writeLong(serviceUpdatedTimestamp)
        } else {
            parcel.writeInt(0)
        }
        // Same presence-flag scheme as serviceUpdatedTimestamp; the reader must check this flag
        // separately, because each nullable field carries its own marker.
        if (serviceCreatedTimestamp != null) {
            parcel.writeInt(1)
            parcel.writeLong(serviceCreatedTimestamp)
        } else {
            parcel.writeInt(0)
        }
        // This is the last field written, and the constructor's final readInt consumes it, so any
        // new field must be appended after it on both sides.
        parcel.writeInt(if (isWorkspaceAssociationDirty) 1 else 0)
    }

    // Returns 0 because no file descriptors are written into the parcel.
    override fun describeContents(): Int {
        return 0
    }

    // Naming the companion CREATOR exposes it as the static CREATOR field that Android looks up
    // when it unparcels this type.
    companion object CREATOR : Parcelable.Creator<RemoteNotebook> {
        override fun createFromParcel(parcel: Parcel): RemoteNotebook {
            // Delegates to the Parcel constructor, which does all of the field decoding.
            return RemoteNotebook(parcel)
        }

        /**
         * Returns an all-null array of the requested size, which the framework fills when it
         * unparcels arrays of this type.
         */
        override fun newArray(size: Int): Array<RemoteNotebook?> {
            return arrayOfNulls(size)
        }
    }
}
