package cache

/**
 * The profile of the signed-in user as last read from the service, kept in memory.
 */
object ProfileCache {
    @Volatile
    private var profile: Any? = null

    @JvmStatic
    fun current(): Any? = profile

    @JvmStatic
    fun set(value: Any?) {
        profile = value
    }

    @JvmStatic
    fun clear() {
        profile = null
    }
}
