/*
 * Loads the BCTransform native library at most once, on the first read of isAvailable, and caches
 * whether loading succeeded.
 */
package com.evernote.android.pagecam

internal object NativeLibrary {
    private val isAvailableLazy: Lazy<Boolean> = lazy {
        try {
            System.loadLibrary("BCTransform")

            NativeLoaderLog.logger.debug("Loaded BCTransform")

            true
        } catch (e: Throwable) {
            NativeLoaderLog.logger.e(e, "Couldn't load BCTransform")
            false
        }
    }

    val isAvailable: Boolean by isAvailableLazy
}
