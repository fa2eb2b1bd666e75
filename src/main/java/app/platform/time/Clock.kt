/*
 * Time source that lets callers check elapsed durations against a replaceable clock, including an
 * overload that takes explicit time units.
 */
package app.platform.time

import java.util.concurrent.TimeUnit

interface Clock {
    fun now(): Long
    fun hasElapsed(duration: Long, since: Long): Boolean
    fun hasElapsedSince(
        duration: Long,
        timeUnit: TimeUnit,
        since: Long,
        sinceTimeUnit: TimeUnit
    ): Boolean
}
