package util

/**
 * Small unchecked helpers kept under this name by callers: an unchecked cast, and (as a Room
 * type-converter holder) no converters of its own.
 */
object ExceptionUtils {

    /** Returns [value] as the type the caller expects (unchecked). */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T> cast(value: Any?): T = value as T
}
