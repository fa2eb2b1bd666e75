/*
 * Maps integer sync codes, including -1 for a manually set mode, to sync modes; fromValue returns
 * null for an unknown code.
 */
package app.model3

enum class SyncMode(val value: Int) {
    MANUALLY_SET(-1),
    NOT_SET(0),
    TYPE_AND_LOCATION(1),
    CALENDAR(2),
    SMART(3);

    companion object {
        private val lookup = LinkedHashMap<Int, SyncMode>(16.coerceAtLeast(values().size)).also { map ->
            values().forEach { map[it.value] = it }
        }

        fun fromValue(value: Int): SyncMode? = lookup[value]
    }
}
