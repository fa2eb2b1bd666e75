/*
 * Attaches the second throwable to the first through the standard addSuppressed.
 */
package no

open class ThrowableSuppressor : platform.ThrowableSuppressorBase() {
    override fun suppress(cause: Throwable, suppressed: Throwable) {
        cause.addSuppressed(suppressed)
    }
}
