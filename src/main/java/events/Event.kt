package events

/** A result or error reported to an [EventCallback]: a code, a message and its detail. */
class Event(val code: Int, val message: String?, val detail: String?) {
    override fun toString(): String = "Event(code=$code, message=$message, detail=$detail)"
}
