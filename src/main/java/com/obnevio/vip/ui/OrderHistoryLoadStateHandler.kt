/*
 * Reacts to paging load states by switching the activity between its empty-data container and its
 * content container. A refresh error shows the empty container and hides the content. Any other
 * refresh state, including loading, does the reverse.
 */
package com.obnevio.vip.ui

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState
import com.obnevio.evertask.R

class OrderHistoryLoadStateHandler(private val activity: OrderHistoryActivity) :
    (CombinedLoadStates) -> Unit {

    override fun invoke(it: CombinedLoadStates) {
        if (it.refresh is LoadState.Error) {
            activity.findViewById<ConstraintLayout>(R.id.empty_data_container).visibility =
                View.VISIBLE
            activity.findViewById<ConstraintLayout>(R.id.content).visibility =
                View.GONE
            val tips = activity.findViewById<AppCompatTextView>(R.id.tips)
            // Tips are only ever hidden here; OrderHistoryPagingCollector makes them visible again
            // on the next page emission.
            if (tips.visibility == View.VISIBLE) {
                tips.visibility = View.GONE
            }
        } else {
            activity.findViewById<ConstraintLayout>(R.id.empty_data_container).visibility =
                View.GONE
            activity.findViewById<ConstraintLayout>(R.id.content).visibility =
                View.VISIBLE
        }
    }

}
