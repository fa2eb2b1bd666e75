/*
 * A view that emits LeaveIntent events for the leave-workspace presenter.
 */
package workspace

import com.evernote.ui.MviView

internal interface LeaveWorkspaceView : MviView<LeaveIntent>
