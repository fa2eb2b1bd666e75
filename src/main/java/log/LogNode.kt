package log

abstract class LogNode {

    /**
     * Perform log operation only if [isLoggable] returns true.
     */
    fun logIfEnabled(priority: Int, tag: String?, t: Throwable?, message: String?) {
        // Filtering happens only here; log itself does no priority or tag check.
        if (isLoggable(priority, tag)) {
            log(priority, tag, t, message)
        }
    }

    /**
     * Logs the message with a null tag, whatever [tag] is given.
     */
    fun logWithoutTag(priority: Int, tag: String?, t: Throwable?, message: String?) {
        // The tag argument is dropped and log receives null.
        log(priority, null, t, message)
    }

    /**
     * Whether a logging operation with [tag] should be performed in [priority].
     *
     * @see [android.util.Log.isLoggable]
     */
    open fun isLoggable(priority: Int, tag: String?): Boolean {
        // By default every priority and tag is accepted.
        return true
    }

    /**
     * Writes the message.
     */
    abstract protected fun log(priority: Int, tag: String?, t: Throwable?, message: String?)

}
