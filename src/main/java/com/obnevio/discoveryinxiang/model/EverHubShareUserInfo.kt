/*
 * A user's CommonUserInfo with four Int counts: followed, following, like-and-save and published
 * notes. Java serialization of it succeeds only if CommonUserInfo is serializable too.
 */
package com.obnevio.discoveryinxiang.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class EverHubShareUserInfo(val userInfo: CommonUserInfo,
                                val followedCount: Int,
                                val followingCount: Int,
                                val likeAndSaveCount : Int,
                                val publishNoteCount: Int) : Serializable
