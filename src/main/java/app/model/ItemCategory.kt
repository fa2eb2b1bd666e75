/*
 * Maps single-bit integer codes to categories; getByValue returns null for unknown or combined
 * codes, such as 0x03.
 */
package app.model

enum class ItemCategory(val value: Int) {
    HOME(0x01),
    ACTION(0x02),
    REJECTED(0x04),
    APPROVED(0x08),
    TRAVEL(0x10),
    WORK(0x20);

    companion object {
        private val lookup = values().associateBy { it.value }
        fun getByValue(value: Int) = lookup[value]

    }
}
