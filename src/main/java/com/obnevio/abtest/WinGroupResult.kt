/*
 * Wraps a message and numeric code around an optional Group.
 */
package com.obnevio.abtest

import androidx.annotation.Keep

@Keep
data class WinGroupResult(
    val message: String,
    val code: Long,
    val data: Group?
)
