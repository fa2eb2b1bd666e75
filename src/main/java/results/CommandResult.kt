package results

/**
 * A value that may be absent, as one item of an Rx stream (streams cannot carry null):
 * [none] for nothing, [of] for a value.
 */
class CommandResult<T> private constructor(val value: T?) {

    val isPresent: Boolean get() = value != null

    companion object {
        private val NONE = CommandResult<Any?>(null)

        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun <T> none(): CommandResult<T> = NONE as CommandResult<T>

        @JvmStatic
        fun <T> of(value: T): CommandResult<T> = CommandResult(value)
    }
}
