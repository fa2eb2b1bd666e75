/*
 * Describes a contact (id, name, type, photo Uri and photo update time) as Room columns with
 * custom names and as a Parcelable. writeToParcel emits the fields in a fixed order and
 * ContactCreator reads them back in that order, so a new field must go in both at the same
 * position.
 */
package com.evernote.android.room.embedded

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

import androidx.room.ColumnInfo
import androidx.room.Ignore
import androidx.room.TypeConverters

import app.auth.ContactType
import app.util.CommonUtils
import app.util2.Utils
import com.evernote.payment.CommonTypeConverters

/**
 * Room looks in these classes for converters for columns it cannot store directly, such as the Uri
 * and the ContactType.
 */
@TypeConverters(Utils::class, CommonTypeConverters::class)
data class Contact(
        @ColumnInfo(name = "contact_id")
        val id: String?,
        val name: String?,
        @ColumnInfo(name = "contact_type")
        val type: ContactType?,
        @ColumnInfo(name = "photo_url")
        val photoUrl: Uri?,
        @ColumnInfo(name = "photo_last_updated")
        val photoLastUpdatedTimestamp: Long?) : Parcelable {

    @Ignore
    constructor() : this(null, null, null, null, null)

    override fun describeContents(): Int = 0

    // Nullable values are preceded by a flag: 1 when present, 0 when null.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        // The enum travels as its name. The reader rebuilds it with valueOf, which throws if the
        // name is not a ContactType constant.
        type?.let {
            dest.writeInt(1)
            dest.writeString(it.name)
        } ?: dest.writeInt(0)
        dest.writeParcelable(photoUrl, flags)
        // When present, flag 1 and the value go to CommonUtils.writeIntAndLong. The reader expects
        // an int and then a long.
        photoLastUpdatedTimestamp?.let {
            CommonUtils.writeIntAndLong(dest, 1, it)
        } ?: dest.writeInt(0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Contact> = ContactCreator()
    }

    class ContactCreator : Parcelable.Creator<Contact> {
        override fun createFromParcel(parcel: Parcel) = Contact(
                id = parcel.readString(),
                name = parcel.readString(),
                type = if (parcel.readInt() != 0) ContactType.valueOf(parcel.readString()!!) else null,
                photoUrl = parcel.readParcelable(Contact::class.java.classLoader),
                photoLastUpdatedTimestamp = if (parcel.readInt() != 0) parcel.readLong() else null)

        override fun newArray(size: Int): Array<Contact?> = arrayOfNulls(size)
    }
}
