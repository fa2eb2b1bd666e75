/*
 * Carries a single integer status as a serializable reply payload.
 */
package com.obnevio.task.ai.core.net.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class CommonDataModel(
    val status: Int,
) : Serializable
