/*
 * Has the same fields as ExperimentParam except appType, which is absent here.
 */
package com.obnevio.abtest

import androidx.annotation.Keep

@Keep
class WinGroupParam(
    val client: Int,
    val version: String,
    val deviceToken: String,
    val testGuid: String
)
