/*
 * Reloads the first page of EverHubFollowActivity when the user pulls to refresh.
 */
package com.obnevio.discoveryinxiang

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

internal class EverHubFollowRefreshListener(private val activity: EverHubFollowActivity) :
    SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        activity.reloadFirstPage()
    }
}
