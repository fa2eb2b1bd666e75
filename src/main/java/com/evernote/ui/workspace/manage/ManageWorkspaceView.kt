/*
 * Marks the screen as an MVI view emitting ManageWorkspaceEvent values.
 */
package com.evernote.ui.workspace.manage

import com.evernote.ui.MviView

interface ManageWorkspaceView : MviView<ManageWorkspaceEvent>
