/*
 * Applies a follow-status response to the invite button. It computes a status from the two follow
 * flags, styles the text and background, and records following when the status is 2 or 4. A null
 * response changes nothing but still clears the loading state.
 */
package com.obnevio.discoveryinxiang

import android.widget.FrameLayout
import android.widget.TextView
import com.obnevio.discoveryinxiang.model.EverHubGetFollowStatusResponse
import com.obnevio.discoveryinxiang.ui.EverHubFollowButton
import com.obnevio.evertask.R

class FollowStatusHandler(private val activity: EverHubFollowActivity) : (EverHubGetFollowStatusResponse?) -> Unit {
    override fun invoke(response: EverHubGetFollowStatusResponse?) {
        if (response != null) {
            val status = EverHubFollowButton.computeStatus(response.isFollowing, response.isFollowed)
            activity.findViewById<TextView>(R.id.tv_invite)?.run {
                EverHubFollowButton.applyStatus(this, status)
            }
            activity.findViewById<FrameLayout>(R.id.fr_invite).setBackgroundResource(EverHubFollowButton.backgroundRes(status, R.drawable.ic_bg_ever_hub_default, R.drawable.ic_bg_ever_hub_invite))
            activity.setFollowing(status == 2 || status == 4)
        }
        activity.setLoadingState(false)
    }
}
