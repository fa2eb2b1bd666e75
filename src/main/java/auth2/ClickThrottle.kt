/*
 * Reports whether a call arrives within 500 ms of the previous one, updating one shared timestamp
 * on every call.
 */
package auth2

object ClickThrottle {
    private var lastCallTime = 0L
    @JvmStatic
    fun isDoubleTap(): Boolean {
        return if (System.currentTimeMillis() - lastCallTime < 500) {
            lastCallTime = System.currentTimeMillis()
            true
        } else {
            lastCallTime = System.currentTimeMillis()
            false
        }
    }
}
