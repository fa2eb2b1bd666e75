/*
 * View contract: emits the action stream the presenter subscribes to on attach.
 */
package app.createworkspace

import com.evernote.ui.MviView

interface CreateWorkspaceView : MviView<CreateWorkspaceAction>
