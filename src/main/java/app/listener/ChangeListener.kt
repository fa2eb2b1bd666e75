package app.listener

/**
 * A listener that is notified of changes in a value.
 */
interface ChangeListener {
    /**
     * Notify the listener of changes to the state or value that the
     * listener is observing.
     */
    fun onStateChanged(state: Boolean)
}
