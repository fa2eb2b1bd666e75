/*
 * Tablet variant of the create-workspace activity that swaps in a tablet layout.
 */
package com.evernote.ui.workspace.create

import com.obnevio.evertask.R

class CreateWorkspaceTabletActivity : CreateWorkspaceActivity() {
  override fun getLayoutId() = R.layout.activity_create_workspace_tablet
}
