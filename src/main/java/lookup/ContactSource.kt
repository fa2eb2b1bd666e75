/*
 * Pairs contact sources with integer codes; BY_VALUE, a Java static field, maps codes back.
 */
package lookup

enum class ContactSource(val value: Int) {
    NONE(0),
    UNKNOWN(1),
    CONTACTS(2);

    companion object {
        @JvmField
        val BY_VALUE = ContactSource.values().associateBy(ContactSource::value)
    }
}
