package membership

/**
 * The level of a time-based (focus/task) membership, with the limits the account falls back to
 * when the service sent none: monthly upload quota, note size and resource size, in bytes.
 */
enum class AccountLevel(val level: Int, val quotaLimit: Long, val noteSize: Long, val resourceSize: Long) {
    BASIC(1, 60L * 1024 * 1024, 25L * 1024 * 1024, 25L * 1024 * 1024),
    PLUS(2, 1024L * 1024 * 1024, 25L * 1024 * 1024, 25L * 1024 * 1024);

    companion object {
        /** The level stored as [level]; BASIC for an unknown value. */
        @JvmStatic
        fun fromLevel(level: Int): AccountLevel = values().firstOrNull { it.level == level } ?: BASIC
    }
}
