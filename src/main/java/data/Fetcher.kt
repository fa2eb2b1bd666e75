package data

import android.database.Cursor

/**
 * Reads the rows of a cursor, from its current position on, through a [Converter]. The cursor is
 * not closed.
 */
class Fetcher private constructor(private val cursor: Cursor) {

    fun <T> toList(converter: Converter<T>): List<T> {
        val result = ArrayList<T>()
        while (cursor.moveToNext()) {
            result.add(converter.convert(cursor))
        }
        return result
    }

    companion object {
        @JvmStatic
        fun of(cursor: Cursor): Fetcher = Fetcher(cursor)
    }
}
