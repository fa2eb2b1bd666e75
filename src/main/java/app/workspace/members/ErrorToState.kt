/*
 * Turns a failed member load into a finished, empty state that carries the throwable's message as
 * error.
 */
package app.workspace.members

import io.reactivex.functions.Function

internal object ErrorToState : Function<Throwable, WorkspaceMembersState> {
    override fun apply(error: Throwable): WorkspaceMembersState {
        return WorkspaceMembersState(inProgress = false, results = listOf(), error = error.message)
    }
}
