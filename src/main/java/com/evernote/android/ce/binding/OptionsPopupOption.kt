/*
 * One entry of an options popup: an id, a label, an optional icon and an OptionsPopupOptionType
 * that defaults to NORMAL. It is marked for Moshi adapter generation and implements Parcelable by
 * hand, with a matching Creator. equals and hashCode compare all four properties.
 */
package com.evernote.android.ce.binding

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public class OptionsPopupOption(
    val id: String,
    val label: String,
    val icon: String? = null,
    val type: OptionsPopupOptionType = OptionsPopupOptionType.NORMAL,
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(label)
        // icon may be null; Parcel stores the null and readString returns it.
        parcel.writeString(icon)
        // Stored by constant name and restored with valueOf, which throws IllegalArgumentException
        // for a name not in OptionsPopupOptionType.
        parcel.writeString(type.name)
    }

    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
        return this === other
            || other is OptionsPopupOption
            && id == other.id
            && label == other.label
            && icon == other.icon
            && type == other.type
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + label.hashCode()
        // A null icon contributes 0.
        result = 31 * result + (icon?.hashCode() ?: 0)
        result = 31 * result + type.hashCode()
        return result
    }

    override fun toString(): String =
        "OptionsPopupOption(id=$id, label=$label, icon=$icon, type=$type)"

    public class Creator : Parcelable.Creator<OptionsPopupOption> {
        override fun createFromParcel(parcel: Parcel): OptionsPopupOption {
            // id and label use !! and throw on null, while icon is read without it, matching its
            // nullable type.
            return OptionsPopupOption(
                id = parcel.readString()!!,
                label = parcel.readString()!!,
                icon = parcel.readString(),
                type = OptionsPopupOptionType.valueOf(parcel.readString()!!)
            )
        }

        override fun newArray(size: Int): Array<OptionsPopupOption?> = arrayOfNulls(size)
    }

    public companion object {
        @JvmField
        public val CREATOR: Parcelable.Creator<OptionsPopupOption> = Creator()
    }
}
