package com.davemorrissey.labs.subscaleview

import android.util.Log
import java.io.File
import java.util.Locale

/**
 * Small shared helpers that the app's code calls under this name: flags kept as ints, file paths,
 * MIME types, focus-timer durations, and id comparison.
 */
@Suppress("ClassName")
object c_2 {

    /** An int flag (e.g. a 0/1 database column) as a Boolean: 0 is false, anything else true. */
    @JvmStatic
    fun flagToBoolean(flag: Int): Boolean = flag != 0

    /** The file [name] inside [dir]. */
    @JvmStatic
    fun p(dir: File?, name: String?): File = File(dir, name ?: "")

    /** The MIME type the system knows for [extension]; [mime] when it knows none. */
    @JvmStatic
    fun mimeType(extension: String?, mime: String?): String? = PathUtils.getMime(extension, mime)

    /** A duration in seconds as whole minutes. */
    @JvmStatic
    fun minutesText(seconds: Int): String = (seconds / 60).toString()

    /** A duration in seconds as "mm:ss". */
    @JvmStatic
    fun minutesSecondsText(seconds: Int): String = String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)

    /**
     * Whether dialog [a] belongs to the owner whose dialog base id is [b]: fragments number their
     * dialogs from their base within the same hundred (base 300 shows 307, 309, 311).
     */
    @JvmStatic
    fun isDialogOfBase(a: Int, b: Int): Boolean = a / 100 == b / 100

    /** Whether dialog [dialogId] belongs to [fragment] (a BetterFragment; false for anything else). */
    @JvmStatic
    fun isDialogOfFragment(dialogId: Int, fragment: Any?): Boolean {
        val owner = fragment as? com.evernote.ui.BetterFragment<*> ?: return false
        return isDialogOfBase(dialogId, owner.getDialogId())
    }

    /** Writes a warning line to the log. */
    @JvmStatic
    fun logWarning(tag: String?, message: String?) {
        Log.w(tag, message ?: "")
    }

    /**
     * Adds the product of an heightA x widthA block of a and a widthA x widthC block of b into the
     * heightA x widthC block of c (row-major blocks starting at the given indices).
     */
    @JvmStatic
    fun multiplyAddBlock(a: FloatArray, b: FloatArray, c: FloatArray, indexA: Int, indexB: Int, indexC: Int,
          heightA: Int, widthA: Int, widthC: Int) {
        for (i in 0 until heightA) {
            for (j in 0 until widthC) {
                var total = 0f
                for (k in 0 until widthA) {
                    total += a[indexA + i * widthA + k] * b[indexB + k * widthC + j]
                }
                c[indexC + i * widthC + j] += total
            }
        }
    }
}
