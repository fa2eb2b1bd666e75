package results

/**
 * The answer of a step that may finish later: [of] when the value is known at once, [empty] when
 * it will arrive later through the step's callback.
 */
class AsyncResult<T> private constructor(val value: T?, val isDone: Boolean) {

    companion object {
        private val EMPTY = AsyncResult<Any?>(null, false)

        /** The value is not known yet; it arrives through the callback. */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun <T> empty(): AsyncResult<T> = EMPTY as AsyncResult<T>

        /** The value is known now. */
        @JvmStatic
        fun <T> of(value: T): AsyncResult<T> = AsyncResult(value, true)
    }
}
