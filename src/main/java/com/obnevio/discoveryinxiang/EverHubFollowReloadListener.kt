/*
 * Reloads the first page of EverHubFollowActivity when the attached view is clicked.
 */
package com.obnevio.discoveryinxiang

import android.view.View

internal class EverHubFollowReloadListener(private val activity: EverHubFollowActivity) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        activity.reloadFirstPage()
    }
}
