/*
 * Hosts the notebook fragment in the notebook stack layout. The fragment is built from an empty
 * Bundle and receives the activity's launch intent once its view exists. The screen reports itself
 * as pin lockable.
 */
package com.obnevio.notebookstack

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentManager
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.AppComponents
import com.obnevio.evertask.R
import util.ExceptionUtils

class NotebookStackActivity : EvernoteFragmentActivity() {
    override fun createFragment(): EvernoteFragment =
        ExceptionUtils.cast(app.util4.ExceptionUtils.createNotebookFragment(Bundle()))

    override fun onFragmentViewCreated(
        fm: FragmentManager?,
        fragment: EvernoteFragment?,
        v: View?,
        savedInstanceState: Bundle?
    ) {
        super.onFragmentViewCreated(fm, fragment, v, savedInstanceState)
        // The intent is passed only after super has handled view creation, and a null fragment is
        // skipped.
        fragment?.setPendingIntent(intent)
    }

    override fun isPinLockable(): Boolean {
        return true
    }

    override fun getLayoutId() = R.layout.redesign_activity_notebook_stack
}
