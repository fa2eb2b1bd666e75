/*
 * Describes an entry with two names, an icon, a vip flag, a url and an id, and passes it between
 * Android components as a Parcelable whose writer and creator share one fixed field order.
 */
package com.obnevio.task.tomato.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class TomatoVoice(
        val name: String = "",
        val nameEn: String = "",
        val icon: String = "",
        val vip: Boolean = false,
        val url: String = "",
        val id: Int = 0
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeString(name)
            writeString(nameEn)
            writeString(icon)
            // vip goes out as 1 or 0 and comes back true for any nonzero int.
            writeInt(if (vip) 1 else 0)
            writeString(url)
            writeInt(id)
        }
    }

    companion object {
        @JvmField
        val CREATOR = VoiceCreator()
    }

    class VoiceCreator : Parcelable.Creator<TomatoVoice> {
        override fun createFromParcel(parcel: Parcel): TomatoVoice {
            return parcel.run {
                // Reads in writeToParcel's order; each !! throws if that string comes back null.
                TomatoVoice(
                        readString()!!,
                        readString()!!,
                        readString()!!,
                        readInt() != 0,
                        readString()!!,
                        readInt()

                )
            }
        }

        override fun newArray(size: Int): Array<TomatoVoice?> {
            return arrayOfNulls(size)
        }
    }
}
