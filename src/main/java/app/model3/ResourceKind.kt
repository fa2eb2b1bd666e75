/*
 * Maps stored integer codes to resource kinds through a table built once from all constants;
 * fromValue returns null for a null or unknown code.
 */
package app.model3

enum class ResourceKind(val value: Int) {
    NONE(0),
    IMAGE(1),
    ALTERNATE_DATA(2),
    ALTERNATE_DATA_LARGE(3),
    DOCUMENT_SEARCH_STRING(4);

    companion object {
        private val lookup = LinkedHashMap<Int, ResourceKind>(16.coerceAtLeast(values().size)).also { map ->
            values().forEach { map[it.value] = it }
        }

        fun fromValue(value: Int?): ResourceKind? = lookup[value]
    }
}
