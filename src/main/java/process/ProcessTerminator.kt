package process

/**
 * Implementations return Nothing, so callers can treat a call as the end of control flow.
 */
interface ProcessTerminator {
    fun terminate(): Nothing
}
