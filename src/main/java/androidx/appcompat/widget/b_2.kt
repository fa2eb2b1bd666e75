package androidx.appcompat.widget

import android.content.SharedPreferences
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.os.Parcel
import com.obnevio.library.VideoType

/**
 * Shared helpers that app code calls under this name: video types kept as ints, string building,
 * preference and parcel writes, SQL execution.
 */
@Suppress("ClassName")
object b_2 {

    /** The video types as int values 1..n (see [videoExtension]). */
    @JvmStatic
    fun videoTypes(): IntArray = IntArray(VideoType.values().size) { it + 1 }

    /** The file extension of the video type kept as [type]. */
    @JvmStatic
    fun videoExtension(type: Int): String = VideoType.values()[type - 1].extension

    /** The element [fromEnd] places from the end (1 is the last). */
    @JvmStatic
    fun <T> elementFromEnd(list: List<T>, fromEnd: Int): T = list[list.size - fromEnd]

    @JvmStatic
    fun concat(a: String?, b: Any?): String = a + b

    /** A builder holding the two values. */
    @JvmStatic
    fun builderOf(a: Any?, b: Any?): StringBuilder = StringBuilder().append(a).append(b)

    /** Stores a boolean preference. */
    @JvmStatic
    fun saveBoolean(prefs: SharedPreferences, key: String?, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }

    /** The name of a slide state of the skittles controller. */
    @JvmStatic
    fun slideStateName(state: Int): String = when (state) {
        1 -> "STATE_SHOWING"
        2 -> "STATE_DISMISSING"
        3 -> "STATE_MOVING_UP"
        4 -> "STATE_MOVING_DOWN"
        else -> "null"
    }

    /** Arguments holding one int. */
    @JvmStatic
    fun bundleWithInt(key: String?, value: Int): Bundle = Bundle().apply { putInt(key, value) }

    /** Writes a present-value marker and the value (the reader checks the marker first). */
    @JvmStatic
    fun writeMarkerAndInt(parcel: Parcel, marker: Int, value: Int) {
        parcel.writeInt(marker)
        parcel.writeInt(value)
    }

    /** Appends [text] and runs the whole builder as one SQL statement. */
    @JvmStatic
    fun appendAndExec(builder: StringBuilder, text: String?, database: SQLiteDatabase) {
        builder.append(text)
        database.execSQL(builder.toString())
    }
}
