/*
 * Undoes ShowFilterRunnable. It updates the search header with true, removes and hides the filter
 * container, sets the keyword filter on the view model, and turns pull-to-refresh back on.
 */
package com.evernote.messaging.notesoverview

import com.evernote.messaging.notesoverview.SharedWithMeFragment.Companion.updateSearchHeader
import com.evernote.messaging.notesoverview.SharedWithMeFragment.Companion.resetChildFragment
import com.evernote.messaging.notesoverview.SharedWithMeFragment.Companion.getViewModelOf

import android.view.View
import android.widget.FrameLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterFragment
import com.obnevio.evertask.R
import logging.Logger2

internal class ResetFilterRunnable(private val fragment: SharedWithMeFragment) : Runnable {

    override fun run() {
        fragment.updateSearchHeader(true)
        // If removing the child fragment or finding its container fails, the error is logged and
        // the remaining steps still run.
        try {
            fragment.resetChildFragment()
            fragment.requireView().findViewById<FrameLayout>(R.id.child_fragment_container).apply {
                visibility = View.GONE
            }
        } catch (ex: Exception) {
            if (Logger2.isLoggable(3, null)) {
                Logger2.log(3, null, ex, "Unexpected exception removing filterFragment")
            }
        }

        // The keyword filter is sent even when hiding the container failed.
        fragment.getViewModelOf().accept(
                SharedWithMeAction.ChangeFilterItemAction(SharedWithMeFilterFragment.ShareFilterItem.keywordFilter)
        )

        // Pull-to-refresh is turned off by ShowFilterRunnable and turned back on here.
        fragment.requireView().findViewById<SwipeRefreshLayout>(R.id.pull_to_refresh_container).apply {
            isEnabled = true
        }
    }
}
