/*
 * Holds one matched blocked term and the positions it spans.
 */
package com.obnevio.task.ai.core.net.model

import androidx.annotation.Keep

@Keep
data class BlockedWords(
    var beginPosition: Int,
    var endPosition: Int,
    var matchItem: String
)
