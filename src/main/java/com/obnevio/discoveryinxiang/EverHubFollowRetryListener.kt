/*
 * Calls toggleFollow on EverHubFollowActivity when the attached view is clicked.
 */
package com.obnevio.discoveryinxiang

import android.view.View

internal class EverHubFollowRetryListener(private val activity: EverHubFollowActivity) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        activity.toggleFollow()
    }
}
