package workspace

/**
 * A notebook of a workspace, as the notebook pickers list it: its guid and name, whether it is
 * shared, its sharing (sync) mode and its restriction bits.
 */
data class WorkspaceNotebook(
    val guid: String,
    val name: String?,
    val isShared: Boolean?,
    val syncMode: Int,
    val restrictions: Int?
)
