/*
 * Carries the key and shard id of a shared template link read from a Uri, or a single shared empty
 * instance when the Uri does not match.
 */
package com.evernote.ui.note

import android.net.Uri

data class SharedTemplateData(
    val sharedKey: String,
    val shardId: String,
    val isSharedTemplate: Boolean
) {
    companion object {
        private val EMPTY = SharedTemplateData("", "", false)

        fun empty(): SharedTemplateData {
            return EMPTY
        }

        /**
         * 将分享的RTE模版相关的数据统一在此获取
         */
        fun fromUri(uri: Uri?): SharedTemplateData {
            // A match needs a non-empty displayMode parameter, "shard" as the first segment and a
            // non-empty fifth segment. For example, /shard/s1/a/b/k gives key k and shard id s1.
            return if (uri != null && !uri.getQueryParameter("displayMode").isNullOrEmpty() &&
                uri.pathSegments.getOrNull(0) == "shard" &&
                !uri.pathSegments.getOrNull(4).isNullOrEmpty()
            ) {
                SharedTemplateData(
                    sharedKey = uri.pathSegments[4],
                    shardId = uri.pathSegments[1],
                    isSharedTemplate = true
                )
            } else empty()
        }
    }
}
