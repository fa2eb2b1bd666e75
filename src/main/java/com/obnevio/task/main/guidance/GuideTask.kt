/*
 * One suggested task row, whose mutable select flag starts checked.
 */
package com.obnevio.task.main.guidance

import androidx.annotation.Keep

@Keep
data class GuideTask(
    val title: String,
    var select: Boolean = true
)
