package app.remote

import android.database.Cursor

/** The int in the named column, or null when the column is missing or holds NULL. */
fun Cursor.getIntOrNull(column: String): Int? {
    val index = getColumnIndex(column)
    return if (index < 0 || isNull(index)) null else getInt(index)
}
