/*
 * Clock backed by System.currentTimeMillis, with every comparison done in milliseconds.
 */
package app.platform.time

import java.util.concurrent.TimeUnit

object SystemClock2 : Clock {
    override fun now() = System.currentTimeMillis()
    override fun hasElapsed(
        duration: Long,
        since: Long
    ): Boolean = now() >= since + duration

    override fun hasElapsedSince(
        duration: Long,
        timeUnit: TimeUnit,
        since: Long,
        sinceTimeUnit: TimeUnit
    ): Boolean {
        val durationMs = timeUnit.toMillis(duration)
        val sinceMs = sinceTimeUnit.toMillis(since)
        // For example, 5 SECONDS since 1000 MILLISECONDS becomes 5000 and 1000, true once now()
        // reaches 6000.
        return hasElapsed(durationMs, sinceMs)
    }

}
