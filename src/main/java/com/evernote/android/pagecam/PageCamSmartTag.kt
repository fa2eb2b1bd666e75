/*
 * Smart tags, each with a power-of-two integer value and a display string, parcelable by ordinal.
 * The companion looks up tags by exact integer value or by case-insensitive string.
 */
package com.evernote.android.pagecam

import android.os.Parcel
import android.os.Parcelable

enum class PageCamSmartTag (val value: Int, val stringValue: String) : Parcelable {
    HOME (1,"Home"),
    ACTION (2,"Action"),
    REJECTED (4,"Rejected"),
    APPROVED (8,"Approved"),
    TRAVEL (16, "Travel"),
    WORK (32, "Work");


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel?, flags: Int) {
        // The ordinal is written, not value, so reordering the entries changes what a parcel
        // decodes to; a null destination writes nothing.
        dest?.writeInt(ordinal)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<PageCamSmartTag> = object : Parcelable.Creator<PageCamSmartTag> {
            override fun createFromParcel(parcel: Parcel): PageCamSmartTag {
                // Indexes values() by the stored ordinal; an out-of-range int throws instead of
                // returning a default.
                return values()[parcel.readInt()]
            }

            override fun newArray(size: Int): Array<PageCamSmartTag?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun fromInt(value: Int): PageCamSmartTag? {
            // Matches a single value exactly, so a combined value such as 3 (HOME plus ACTION)
            // returns null.
            return values().firstOrNull { it.value == value }
        }

        /**
         * Find Smart tag by string value
         * @param value string value of the tag
         * @return [PageCamSmartTag] Smart tag or null if no match is found
         * */
        @JvmStatic
        fun fromString(value: String): PageCamSmartTag? {
            return values().firstOrNull { value.equals(it.stringValue,ignoreCase = true) }
        }

    }
}
