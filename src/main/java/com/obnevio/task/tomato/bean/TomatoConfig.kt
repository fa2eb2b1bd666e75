/*
 * Holds the timer settings, filled from JSON by Gson and passed between Android components as a
 * Parcelable. writeToParcel flattens the fields into a fixed sequence, and ConfigCreator rebuilds
 * the object by reading that sequence back in the same order, so the two methods must change
 * together.
 */
package com.obnevio.task.tomato.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Durations are in seconds: the 25-minute default is 25 * 60 = 1500, and the fixed choices are
 * 900, 1500, 2700 and 3600.
 */
@Keep
data class TomatoConfig(
        @SerializedName("code")
        var code: String = "",
        @SerializedName("focusDuration")
        var focusDuration: Int = 25 * 60,//缺省值，番茄时间为25分钟
        @SerializedName("restDuration")
        var restDuration: Int = 5 * 60,//缺省值，休息时间为5分钟
        @SerializedName("autoStartNext")
        var autoStartNext: Boolean = false,
        @SerializedName("autoRest")
        var autoRest: Boolean = false,
        @SerializedName("autoPomodoroCount")
        var autoPomodoroCount: Int = 4,
        @SerializedName("needPlayBell")
        var needPlayBell: Boolean = false,
        @SerializedName("dailyFocusCount")
        var dailyFocusCount: Int = 4,
        @SerializedName("defaultDurations")
        var defaultDurations: List<Int> = listOf<Int>(15 * 60, 25 * 60, 45 * 60, 60 * 60),//四个固定的番茄时间
        var field: String = "",
        var bgMusic: String? = ""
) : Parcelable {
    /**
     * Lists every field except bgMusic.
     */
    override fun toString(): String {
        return "TomatoConfig(code='$code', focusDuration=$focusDuration, restDuration=$restDuration, autoStartNext=$autoStartNext, autoRest=$autoRest, autoPomodoroCount=$autoPomodoroCount, needPlayBell=$needPlayBell, dailyFocusCount=$dailyFocusCount, defaultDurations=$defaultDurations, field='$field')"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeString(code)
            writeInt(focusDuration)
            writeInt(restDuration)
            // Each flag goes out as 1 or 0, and the creator maps any nonzero int back to true.
            writeInt(if (autoStartNext) 1 else 0)
            writeInt(if (autoRest) 1 else 0)
            writeInt(autoPomodoroCount)
            writeInt(if (needPlayBell) 1 else 0)
            writeInt(dailyFocusCount)
            // The count goes first so the reader knows how many ints follow; the default list
            // writes 4, then 900, 1500, 2700, 3600, and an empty list writes only 0.
            writeInt(defaultDurations.size)
            defaultDurations.forEach {
                writeInt(it)
            }
            writeString(field)
            // bgMusic may be null and is written as is.
            writeString(bgMusic)
        }
    }

    companion object {
        @JvmField
        val CREATOR = ConfigCreator()
    }

    class ConfigCreator() : Parcelable.Creator<TomatoConfig> {
        override fun createFromParcel(parcel: Parcel): TomatoConfig {
            return parcel.run {
                // Arguments follow writeToParcel's order; the !! on code and field throws if those
                // strings come back null, while bgMusic keeps a null.
                TomatoConfig(
                        readString()!!,
                        readInt(),
                        readInt(),
                        readInt() != 0,
                        readInt() != 0,
                        readInt(),
                        readInt() != 0,
                        readInt(),
                        run {
                            val size = readInt()
                            val list = mutableListOf<Int>()
                            repeat(size) {
                                list.add(readInt())
                            }
                            list
                        },
                        readString()!!,
                        readString()
                )
            }
        }

        override fun newArray(size: Int): Array<TomatoConfig?> {
            return arrayOfNulls(size)
        }
    }
}
