/*
 * An immutable snapshot of the members screen. Data-class equality lets the presenter drop
 * repeated states, and getEmpty always returns one shared in-progress, empty instance.
 */
package app.workspace.members

import com.evernote.ui.avatar.Avatar

data class WorkspaceMembersState (
    val inProgress: Boolean,
    val results: List<Avatar>,
    val error: String?
) {
    companion object {
        private val EMPTY = WorkspaceMembersState(
            inProgress = true,
            results = emptyList(),
            error = null
        )

        fun getEmpty(): WorkspaceMembersState = EMPTY
    }
}
