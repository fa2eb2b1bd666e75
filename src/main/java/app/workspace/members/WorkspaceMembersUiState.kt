/*
 * A view event; after the first event, only those with forceRefresh true pass the presenter's
 * repeat filter.
 */
package app.workspace.members

data class WorkspaceMembersUiState (
    val forceRefresh: Boolean
)
