/*
 * Follow status that EverHubFollowApi parses with Gson, extending CommonResponseBean with the two
 * follow flags.
 */
package com.obnevio.discoveryinxiang.model

import androidx.annotation.Keep
import com.obnevio.retrofit.bean.velvitra.CommonResponseBean

@Keep
data class EverHubGetFollowStatusResponse(val isFollowed : Boolean, val isFollowing: Boolean) : CommonResponseBean()
