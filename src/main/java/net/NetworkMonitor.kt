package net

/** Whether the device currently has a network connection. */
interface NetworkMonitor {
    fun isOnline(): Boolean

    /** The device's own connectivity, as [OfflineChecker] sees it. */
    object Device : NetworkMonitor {
        override fun isOnline(): Boolean = !OfflineChecker.isOffline()
    }
}
