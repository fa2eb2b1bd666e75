package cache

/**
 * The service session of the signed-in user while it is open, kept in memory.
 */
object SessionCache {
    @Volatile
    private var session: Any? = null

    @JvmStatic
    fun current(): Any? = session

    @JvmStatic
    fun set(value: Any?) {
        session = value
    }

    @JvmStatic
    fun clear() {
        session = null
    }
}
