package tomatostate

/**
 * The states of the tomato (focus) clock: ready, a focus run (started, paused, continued,
 * finished), a rest run (running, finished) and the end of a cycle.
 */
enum class TomatoState {
    TOMATO_READY,
    TOMATO_START,
    TOMATO_PAUSE,
    TOMATO_CONTINUE,
    TOMATO_FINISHED,
    TOMATO_REST_ING,
    TOMATO_REST_FINISHED,
    TOMATO_END
}
