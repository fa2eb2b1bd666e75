package b5

/** The value sent when a session or operation has completed. */
object CompletionSignal
