/*
 * Supplies the two pages of a workspace screen: position 0 is the notes and notebooks detail
 * fragment and position 1 the dashboard, each built with the launching intent's extras as its
 * arguments. Titles come from string resources through the application context. The host reaches
 * the live detail page through findDetailFragment. Any position other than 0 or 1 throws
 * NotImplementedError.
 */
package com.evernote.ui.workspace.detail.pager

import android.content.Intent
import android.util.Log
import androidx.fragment.app.FragmentManager
import com.evernote.Evernote
import com.evernote.adapter.EvernoteFragmentPagerAdapter
import com.evernote.ui.workspace.detail.WorkspaceDashboardFragment
import com.evernote.ui.workspace.detail.WorkspaceDetailFragment
import com.obnevio.evertask.R
import logging.Logger2 as Logger
class WorkspacePagerAdapter(manager: FragmentManager, private val intent: Intent) :
        EvernoteFragmentPagerAdapter(manager) {

    private val appContext = Evernote.getEvernoteApplicationContext()

    /**
     * Returns null, logging a warning, when getFragment(0) yields nothing or something other than
     * a WorkspaceDetailFragment, so every caller must handle null.
     */
    fun findDetailFragment(): WorkspaceDetailFragment? =
            (getFragment(0) as? WorkspaceDetailFragment).also {
                if (it == null) {
                    if (Logger.isLoggable(Log.WARN, null)) {
                        Logger.log(
                                Log.WARN, null, null,
                                "getWorkspaceDetailFragment -" +
                                        " weak reference does not contain fragment;" +
                                        " returning null"
                        )
                    }
                }
            }

    /**
     * Each call builds a new fragment instance, and both pages receive the same extras bundle.
     */
    override fun getItem(position: Int) = when (position) {
        0 -> WorkspaceDetailFragment().apply { arguments = intent.extras }
        1 -> WorkspaceDashboardFragment().apply { arguments = intent.extras }
        else -> throw NotImplementedError()
    }

    override fun getPageTitle(position: Int): CharSequence = when (position) {
        0 -> appContext.getString(R.string.workspace_notes_notebooks)
        1 -> appContext.getString(R.string.workspace_dashboard)
        else -> throw NotImplementedError()
    }

    /**
     * Must match the cases in getItem and getPageTitle; raising it without adding cases makes
     * those methods throw.
     */
    override fun getCount(): Int = 2
}
