package com.evernote.ui.workspace.create

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.obnevio.evertask.R

/**
 * Hosts CreateWorkspaceFragment (new space: name and description) on phones; the tablet variant
 * only swaps the layout. The created space's guid and name come back in the result extras
 * "EXTRA_CREATED_WORKSPACE_GUID" and "EXTRA_CREATED_WORKSPACE_NAME".
 */
open class CreateWorkspaceActivity : EvernoteFragmentActivity() {

    override fun createFragment(): EvernoteFragment = CreateWorkspaceFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<Toolbar>(R.id.toolbar)?.let { setSupportActionBar(it) }
    }

    override fun isPinLockable(): Boolean = true

    override fun getLayoutId(): Int = R.layout.activity_create_workspace

    override fun getGAName(): String = "CreateWorkspaceActivity"
}
