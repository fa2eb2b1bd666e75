/*
 * Forwards every click on its view to the activity's onShareClicked.
 */
package com.obnevio.discoveryinxiang

import android.view.View

class FollowClickListener(private val activity: EverHubFollowActivity) : View.OnClickListener {
    override fun onClick(p0: View?) {
        activity.onShareClicked()
    }
}
