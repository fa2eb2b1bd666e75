package com.obnevio.discoveryinxiang.ui

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.obnevio.discoveryinxiang.model.EverHubGetFollowStatusResponse
import com.obnevio.discoveryinxiang.net.EverHubFollowApi
import com.obnevio.discoveryinxiang.util.ShareTracker
import com.obnevio.evertask.R

/**
 * The follow button of a home page header and of the follow-list rows. It shows the relation
 * between the viewer and one user (status 1 none, 2 the viewer follows, 3 the user follows the
 * viewer, 4 both) and a tap follows or unfollows that user through [EverHubFollowApi]; the state
 * is re-read from the service's answer.
 */
class EverHubFollowButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    companion object {
        const val STATUS_NONE = 1
        const val STATUS_FOLLOWING = 2
        const val STATUS_FOLLOWED = 3
        const val STATUS_MUTUAL = 4

        /** The relation as a status 1..4. */
        @JvmStatic
        fun computeStatus(isFollowing: Boolean, isFollowed: Boolean): Int = when {
            isFollowing && isFollowed -> STATUS_MUTUAL
            isFollowing -> STATUS_FOLLOWING
            isFollowed -> STATUS_FOLLOWED
            else -> STATUS_NONE
        }

        /** Whether the viewer follows the user in [status]. */
        @JvmStatic
        fun isFollowingStatus(status: Int): Boolean = status == STATUS_FOLLOWING || status == STATUS_MUTUAL

        /** Writes the label of [status] into [view]. */
        @JvmStatic
        fun applyStatus(view: TextView, status: Int) {
            view.setText(
                when (status) {
                    STATUS_FOLLOWING, STATUS_MUTUAL -> R.string.follow_other
                    STATUS_FOLLOWED -> R.string.follow_me
                    else -> R.string.follow_none
                }
            )
        }

        /** [followingRes] while the viewer follows the user, else [inviteRes]. */
        @JvmStatic
        fun backgroundRes(status: Int, followingRes: Int, inviteRes: Int): Int =
            if (isFollowingStatus(status)) followingRes else inviteRes
    }

    private var status = STATUS_NONE
    private var encryptedUserId: String? = null
    private var userId: String? = null
    private var requesting = false
    private var followClickedEvent: ((Boolean) -> Unit)? = null

    init {
        gravity = Gravity.CENTER
        applyState()
        setOnClickListener { toggleFollow() }
    }

    /** Shows the relation that a follow-status answer reports for the user. */
    fun setStateByResponse(response: EverHubGetFollowStatusResponse, encryptedUserId: String?, userId: String?) {
        setStateByFollowState(response.isFollowing, response.isFollowed, encryptedUserId, userId)
    }

    /** Shows the relation for the user [encryptedUserId] ([userId] is what the tracking names). */
    fun setStateByFollowState(isFollowing: Boolean, isFollowed: Boolean, encryptedUserId: String?, userId: String?) {
        this.encryptedUserId = encryptedUserId
        this.userId = userId
        status = computeStatus(isFollowing, isFollowed)
        applyState()
    }

    /** Called after a tap's request was answered, with whether the viewer followed before the tap. */
    fun setFollowClickedEvent(event: (Boolean) -> Unit) {
        followClickedEvent = event
    }

    private fun applyState() {
        applyStatus(this, status)
        setBackgroundResource(backgroundRes(status, R.drawable.ic_bg_ever_hub_default, R.drawable.ic_bg_ever_hub_invite))
        isEnabled = !requesting
    }

    private fun toggleFollow() {
        val id = encryptedUserId
        if (requesting || TextUtils.isEmpty(id)) {
            return
        }
        val wasFollowing = isFollowingStatus(status)
        ShareTracker.trackSocialShare(if (wasFollowing) "click_button_unfollow" else "click_button_follow", "homepage", userId)
        requesting = true
        applyState()
        EverHubFollowApi.followUser(id!!, wasFollowing, true) { response ->
            requesting = false
            if (response != null) {
                status = computeStatus(response.isFollowing, response.isFollowed)
                applyState()
                if (isFollowingStatus(status) != wasFollowing) {
                    followClickedEvent?.invoke(wasFollowing)
                }
            } else {
                applyState()
            }
        }
    }
}
