package events

/** Receives [Event]s. */
interface EventCallback {
    fun onEvent(event: Event)
}
