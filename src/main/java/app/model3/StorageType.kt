/*
 * Maps stored string keys to storage types through a table built once from all constants;
 * fromValue returns null for an unknown key.
 */
package app.model3

enum class StorageType(val value: String) {
    APP_DATA("a_data"),
    CLASSIFICATION_DATA("c_data"),
    PUBLIC_NOTE_URI("public_note_uri");

    companion object {
        private val lookup = LinkedHashMap<String, StorageType>(16.coerceAtLeast(values().size)).also { map ->
            values().forEach { map[it.value] = it }
        }

        fun fromValue(value: String): StorageType? = lookup[value]
    }
}
