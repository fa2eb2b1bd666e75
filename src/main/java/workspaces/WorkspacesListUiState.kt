/*
 * UI input for the workspace list: context, entered text and a refresh flag.
 */
package workspaces

data class WorkspacesListUiState(
    val context: String?,
    val enteredText: CharSequence?,
    val forceRefresh: Boolean
) {
    /**
     * A forceRefresh on the newer state always counts as a change.
     */
    fun differsFrom(other: WorkspacesListUiState): Boolean {
        return other.forceRefresh ||
            this.context != other.context ||
            this.enteredText != other.enteredText
    }
}
