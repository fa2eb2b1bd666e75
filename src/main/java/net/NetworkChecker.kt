package net

/** Tells whether the device is without a usable network connection. */
interface NetworkChecker {
    fun isOffline(): Boolean
}
