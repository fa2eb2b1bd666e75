/*
 * Bundles client, device and app details with one experiment guid.
 */
package com.obnevio.abtest

import androidx.annotation.Keep

@Keep
class ExperimentParam(
        val client: Int,
        val version: String,
        val deviceToken: String,
        val appType: Int,
        val testGuid: String
)
