/*
 * Reuses the manage-workspace activity with a layout for tablets.
 */
package com.evernote.ui.workspace.manage

import com.obnevio.evertask.R

class ManageWorkspaceTabletActivity : ManageWorkspaceActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_create_workspace_tablet
    }
}
