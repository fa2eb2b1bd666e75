/*
 * Wraps a message and numeric code around optional experiment Data.
 */
package com.obnevio.abtest

import androidx.annotation.Keep

@Keep
data class ExperimentResult(
        val message: String,
        val code: Long,
        val data: Data?
)
