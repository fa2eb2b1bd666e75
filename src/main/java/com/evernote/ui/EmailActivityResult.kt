/*
 * Immutable pair of flags describing how an email attempt ended, made Parcelable so it can travel
 * in intents and bundles. Equality and hashing depend only on the two flags.
 */
package com.evernote.ui

import android.os.Parcel
import android.os.Parcelable

public class EmailActivityResult(

    val isSendFailed: Boolean,
    val isSuccess: Boolean

) : Parcelable {

    companion object {

        /**
         * Neither failed nor succeeded; both flags are false.
         */
        @JvmStatic
        val DEFAULT: EmailActivityResult = EmailActivityResult(false, false)

        @JvmField
        val CREATOR: Parcelable.Creator<EmailActivityResult> = ParcelCreator()

    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {

        if (this === other) return true
        if (other !is EmailActivityResult) return false

        val lrCmp1 = isSendFailed
        val lrCmp2 = other.isSendFailed
        if (lrCmp1 != lrCmp2) return false

        val lrCmp3 = isSuccess
        val lrCmp4 = other.isSuccess
        if (lrCmp3 != lrCmp4) return false

        return true
    }

    /**
     * Gives distinct values for all four cases: (false,false)=0, (false,true)=1, (true,false)=31,
     * (true,true)=32.
     */
    override fun hashCode(): Int {
        var lrHash = if (isSendFailed) 1 else 0

        return (31 * lrHash ) + if (isSuccess) 1 else 0
    }

    override fun toString(): String {
        return "EmailActivityResult(isSendFailed=" + isSendFailed + ", " + "isSuccess=" + isSuccess + ")"
    }

    /**
     * Writes isSendFailed first and isSuccess second; createFromParcel reads them in that order,
     * and any non-zero int reads back as true.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (isSendFailed) 1 else 0)
        parcel.writeInt(if (isSuccess) 1 else 0)
    }

    public class ParcelCreator : Parcelable.Creator<EmailActivityResult>{

        override fun createFromParcel(parcel: Parcel?): EmailActivityResult {
            return EmailActivityResult(parcel!!.readInt() != 0, parcel!!.readInt() != 0)
        }

        override fun newArray(size: Int): Array<EmailActivityResult?> {
            return arrayOfNulls(size)
        }

    }



}
