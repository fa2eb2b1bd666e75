package privilege

/**
 * Who may edit through a shared link: only invited members (1), anyone who asks and is approved
 * (2), or anyone with the link (3).
 */
enum class PrivilegeLevel(val value: Int) {
    PRIVATE(1),
    REQUEST(2),
    PUBLIC(3);

    companion object {
        /** The level with this value; an unknown value counts as PRIVATE. */
        @JvmStatic
        fun fromValue(value: Int): PrivilegeLevel = values().firstOrNull { it.value == value } ?: PRIVATE
    }
}
