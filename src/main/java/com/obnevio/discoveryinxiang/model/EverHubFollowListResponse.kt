/*
 * One page of follower results: nullable follower entries plus nullable pagination, with @Keep
 * protecting field names from code shrinking.
 */
package com.obnevio.discoveryinxiang.model

import androidx.annotation.Keep
import com.obnevio.discoveryinxiang.model.NoteFeedsModel.NotePagination

@Keep
data class EverHubFollowListResponse(val follower : ArrayList<EverHubFollowUser>?
                                     , val pagination : NotePagination?)
