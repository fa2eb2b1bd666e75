package implementations

import app.random.PlatformRandomSource
import app.random.RandomSource

/**
 * Makes the random source the app uses by default: the platform generator, one per thread.
 */
class RandomSourceFactory private constructor() {

    fun create(): RandomSource = PlatformRandomSource()

    companion object {
        @JvmField
        val instance = RandomSourceFactory()
    }
}
