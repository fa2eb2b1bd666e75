package state

/**
 * Per-account state of the running app that is not persisted; each account creates one on first
 * use.
 */
class AppState private constructor() {

    companion object {
        @JvmStatic
        fun create(): AppState = AppState()
    }
}
