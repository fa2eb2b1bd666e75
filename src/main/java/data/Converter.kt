package data

import android.database.Cursor

/**
 * Turns the cursor's current row into one value.
 */
fun interface Converter<T> {
    fun convert(cursor: Cursor): T

    companion object {
        /** The first column as a string (null for SQL NULL). */
        @JvmField
        val STRING: Converter<String?> = Converter { it.getString(0) }
    }
}
