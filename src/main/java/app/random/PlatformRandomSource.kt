/*
 * Gives each thread its own java.util.Random, created lazily on that thread's first access, so
 * calls from different threads never share one instance.
 */
package app.random

import java.util.Random

class PlatformRandomSource : RandomProvider() {
    private val implStorage = ThreadLocalRandom()
    override val random: Random get() = implStorage.get()
    private class ThreadLocalRandom : ThreadLocal<Random>() {
        override fun initialValue(): Random = Random()
    }
}
