/*
 * Describes a recipient of an outbound reshare, with the same columns as Contact except the photo
 * update time, for Room and as a Parcelable. The parcel layout is id, name, a type flag with an
 * optional enum name, and then the photo Uri. The creator reads them back in that order.
 */
package com.evernote.android.room.embedded

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

import androidx.room.ColumnInfo
import androidx.room.Ignore
import androidx.room.TypeConverters

import app.auth.ContactType
import app.util2.Utils
import com.evernote.payment.CommonTypeConverters

@TypeConverters(Utils::class, CommonTypeConverters::class)
data class OutboundReshareRecipientContact(
        @ColumnInfo(name = "contact_id")
        val id: String?,
        val name: String?,
        @ColumnInfo(name = "contact_type")
        val type: ContactType?,
        @ColumnInfo(name = "photo_url")
        val photoUrl: Uri?) : Parcelable {

    @Ignore
    constructor() : this(null, null, null, null)

    override fun describeContents(): Int = 0

    // The type is preceded by a flag: 1 when present, 0 when null.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        // A null type writes only 0, and the reader then skips reading a name. So a null type
        // comes back as null instead of reaching valueOf.
        type?.let {
            dest.writeInt(1)
            dest.writeString(it.name)
        } ?: dest.writeInt(0)
        dest.writeParcelable(photoUrl, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OutboundReshareRecipientContact> = OutboundReshareRecipientContactCreator()
    }

    class OutboundReshareRecipientContactCreator : Parcelable.Creator<OutboundReshareRecipientContact> {
        /**
         * The enum name is turned back into a constant with valueOf, which throws for a name that
         * ContactType does not define.
         */
        override fun createFromParcel(parcel: Parcel) = OutboundReshareRecipientContact(
                id = parcel.readString(),
                name = parcel.readString(),
                type = if (parcel.readInt() != 0) ContactType.valueOf(parcel.readString()!!) else null,
                photoUrl = parcel.readParcelable(OutboundReshareRecipientContact::class.java.classLoader))

        override fun newArray(size: Int): Array<OutboundReshareRecipientContact?> = arrayOfNulls(size)
    }
}
