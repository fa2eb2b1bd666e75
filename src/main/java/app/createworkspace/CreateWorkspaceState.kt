/*
 * View snapshot: enablement, created workspace once available, terminal error if any.
 */
package app.createworkspace

data class CreateWorkspaceState(
        val createEnabled: Boolean,
        val workspace: com.evernote.android.room.entity.Workspace?,
        val error: Throwable?
)
