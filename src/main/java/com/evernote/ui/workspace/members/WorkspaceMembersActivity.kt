/*
 * Hosts the workspace members screen. It builds a WorkspaceMembersFragment that receives the
 * launching intent's extras, and it sets the layout's toolbar as the action bar, with the
 * workspace members title and the Up arrow shown.
 */
package com.evernote.ui.workspace.members

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.obnevio.evertask.R
import java.util.logging.Logger

class WorkspaceMembersActivity : EvernoteFragmentActivity() {
    lateinit var membersToolbar: Toolbar

    override fun createFragment(): EvernoteFragment {
        val intent = intent
        val frag = WorkspaceMembersFragment()
        // The fragment reads the workspace guid from these arguments in its onCreate, so the
        // launching intent must carry it.
        frag.arguments = intent.extras
        return frag
    }

    override fun isPinLockable(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        membersToolbar = findViewById(R.id.toolbar)
        membersToolbar.title = getString(R.string.workspace_members)
        setSupportActionBar(membersToolbar)
        val bar = supportActionBar
        // supportActionBar is nullable, so the Up arrow is enabled only when a bar is present.
        bar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun getGAName(): String {
        return mLogGroup
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_shell_workspace_members
    }

    companion object {
        private val mLogGroup = WorkspaceMembersActivity::class.java.simpleName
        private val LOGGER = Logger.getLogger(mLogGroup)
    }
}
