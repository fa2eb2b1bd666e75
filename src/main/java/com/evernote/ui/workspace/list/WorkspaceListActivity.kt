/*
 * Hosts WorkspacesListFragment in a max-width shell layout and owns the SkittleBar its fragments
 * use. onCreate builds the bar and attaches it to the base layout. getSkittles hands it to any
 * child fragment, and onDestroy releases it.
 */
package com.evernote.ui.workspace.list

import android.os.Bundle
import android.view.ViewGroup
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.skittles.SkittleBar
import com.evernote.ui.skittles.SkittleButton
import com.evernote.ui.skittles.SkittlesController
import com.obnevio.evertask.R

class WorkspaceListActivity : EvernoteFragmentActivity(), SkittleButton {

    /**
     * Assigned in onCreate, so calling getSkittles before onCreate finishes throws an
     * UninitializedPropertyAccessException.
     */
    lateinit var mSkittles: SkittleBar

    override fun getLayoutId(): Int {
        return R.layout.fragment_shell_max_width
    }

    override fun isPinLockable(): Boolean {
        return true
    }

    override fun createFragment(): EvernoteFragment {
        return WorkspacesListFragment()
    }

    override fun getSkittles(childFragment: EvernoteFragment): SkittleBar {
        return mSkittles
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val baseLayout = findViewById<ViewGroup>(R.id.base_activity_layout)
        mSkittles = SkittlesController().also { skittleBar ->
            skittleBar.attachTo(this, baseLayout)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mSkittles.onDestroy()
    }
}
