/*
 * Sharing levels by integer code; fromValue returns null for a null code or an unknown one, such
 * as 9.
 */
package app.model.enums

enum class SharingLevel(val value: Int) {
    NONE(0),
    META(1),
    ALL(2),
    REVOKED(3),
    NEVER(4),
    ;

    companion object {
        private val lookup = enumValues<SharingLevel>().associateBy { it.value }
        fun fromValue(value: Int?) = value?.let(lookup::get)
    }
}
