package shortcut

/** Work that loads once on request and can be cancelled. */
interface Loadable {
    fun load()

    fun cancel()
}
