/*
 * Dialog state: whether it can still be cancelled, and the final result once known.
 */
package workspace

internal data class LeaveWorkspaceState(val cancelable: Boolean, val result: ResultType?) {

    /** Same as [cancelable]. */
    val isCancelable: Boolean
        get() = cancelable

    enum class ResultType {
        SUCCESS, ERROR, CANCELED, NO_NETWORK
    }
}
