/*
 * Declares the availability check, with a companion CollectConfig holding the one-day delay in
 * milliseconds and the release channels allowed outside the Collect test group.
 */
package app.collect2

import app.buildinfo.BuildChannel
import java.util.concurrent.TimeUnit

interface CollectChecker {

    fun checkAvailability(): FeatureStatus?

    companion object CollectConfig {
        val oneDayMillis = TimeUnit.DAYS.toMillis(1)
        val releaseTypes = arrayOf(
            BuildChannel.DEV,
            BuildChannel.CI,
            BuildChannel.BETA,
        )
    }
}
