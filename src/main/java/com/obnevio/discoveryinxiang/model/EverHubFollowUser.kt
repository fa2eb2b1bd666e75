/*
 * One follower entry: an optional blogUser, defaulting to null, plus three non-null relationship
 * flags.
 */
package com.obnevio.discoveryinxiang.model

import androidx.annotation.Keep

@Keep
data class EverHubFollowUser(val blogUser: BlogUser? = null, val isFollowed : Boolean, val isFollowing: Boolean, val isViewer: Boolean)
