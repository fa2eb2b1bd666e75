/*
 * Holds three boolean switches for the scope of a saved search as Room columns and as a
 * Parcelable. Each switch is sent as an int and read back in the same order.
 */
package com.evernote.android.room.embedded

import android.os.Parcel
import android.os.Parcelable

import androidx.room.ColumnInfo
import androidx.room.Ignore

data class SavedSearchScope(
        @ColumnInfo(name = "is_business")
        val isBusiness: Boolean,
        @ColumnInfo(name = "is_personal_linked_notebooks")
        val isPersonalLinkedNotebooks: Boolean,
        @ColumnInfo(name = "is_include_account")
        val includesAccount: Boolean) : Parcelable {

    /**
     * Unlike the nullable embedded types, the no-argument form sets every switch to false, because
     * the fields are non-null Booleans.
     */
    @Ignore
    constructor() : this(false, false, false)

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (isBusiness) 1 else 0)
        dest.writeInt(if (isPersonalLinkedNotebooks) 1 else 0)
        dest.writeInt(if (includesAccount) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SavedSearchScope> = SavedSearchScopeCreator()
    }

    class SavedSearchScopeCreator : Parcelable.Creator<SavedSearchScope> {
        /**
         * Any nonzero int reads as true, which matches the 1 or 0 written above.
         */
        override fun createFromParcel(parcel: Parcel) = SavedSearchScope(
                isBusiness = parcel.readInt() != 0,
                isPersonalLinkedNotebooks = parcel.readInt() != 0,
                includesAccount = parcel.readInt() != 0)

        override fun newArray(size: Int): Array<SavedSearchScope?> = arrayOfNulls(size)
    }
}
