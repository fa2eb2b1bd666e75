package account

/**
 * Entry point to the registry of signed-in accounts and the state kept for each.
 */
interface AccountModule {
    fun accountRegistry(): Registry

    interface Registry {
        /** Per-account state, keyed by account. */
        fun accountStates(): Map<*, *>
    }
}
