/*
 * Pairs value kinds with integer codes, indexed privately by code.
 */
package lookup

enum class ValueKind(val value: Int) {
    NONE(0),
    UNKNOWN(1);

    companion object {
        private val lookup = ValueKind.values().associateBy(ValueKind::value)
    }
}
