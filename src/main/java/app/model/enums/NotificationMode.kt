/*
 * Notification modes by integer code; fromValue returns null for a null code or an unknown one,
 * such as 5.
 */
package app.model.enums

enum class NotificationMode(val value: Int) {
    NONE(0),
    NOTIFICATION(1),
    EMAIL_AND_NOTIFICATION(2),
    ;

    companion object {
        private val lookup = enumValues<NotificationMode>().associateBy { it.value }
        fun fromValue(value: Int?) = value?.let(lookup::get)
    }
}
