/*
 * Shows the filter container, puts a new filter fragment in it and turns off pull-to-refresh.
 * ResetFilterRunnable reverses these steps.
 */
package com.evernote.messaging.notesoverview

import android.view.View
import android.widget.FrameLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterFragment
import com.obnevio.evertask.R

internal class ShowFilterRunnable(private val fragment: SharedWithMeFragment) : Runnable {

    override fun run() {
        fragment.requireView().findViewById<FrameLayout>(R.id.child_fragment_container).apply {
            visibility = View.VISIBLE
        }
        // Each run replaces whatever the container holds with a fresh filter fragment, and commit
        // schedules the change instead of applying it at once.
        fragment.childFragmentManager
                .beginTransaction()
                .replace(R.id.child_fragment_container, SharedWithMeFilterFragment())
                .commit()
        fragment.requireView().findViewById<SwipeRefreshLayout>(R.id.pull_to_refresh_container).apply {
            isEnabled = false
        }
    }
}
