/*
 * Turns a loaded avatar list into a finished state that shows those avatars and has no error.
 */
package app.workspace.members

import com.evernote.ui.avatar.Avatar
import io.reactivex.functions.Function

internal object ViewersToState : Function<List<Avatar>, WorkspaceMembersState> {
    override fun apply(viewers: List<Avatar>): WorkspaceMembersState {
        return WorkspaceMembersState(inProgress = false, results = viewers, error =null)
    }
}
