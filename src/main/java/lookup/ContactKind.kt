/*
 * Pairs contact kinds with integer codes and resolves codes back.
 */
package lookup

enum class ContactKind(val value: Int) {
    NONE(0),
    UNKNOWN(1),
    CONTACT(2),
    SIZE(3);

    companion object {
        private val BY_VALUE = ContactKind.values().associateBy(ContactKind::value)

        /**
         * A null code or an unlisted one, such as 7, returns null.
         */
        @JvmStatic
        fun findByValue(value: Int?): ContactKind? = BY_VALUE[value]
    }
}
