package messaging

/** Takes text addressed to a receiver id (e.g. a log or a message channel). */
interface MessageSink {
    fun write(receiver: Int, text: String)
}
