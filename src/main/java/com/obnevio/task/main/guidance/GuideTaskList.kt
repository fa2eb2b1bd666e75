/*
 * One guide category card: its string and drawable resources, its label, and whether it is
 * selected.
 */
package com.obnevio.task.main.guidance

import androidx.annotation.DrawableRes
import androidx.annotation.Keep
import androidx.annotation.StringRes

@Keep
internal data class GuideTaskList(
    @StringRes val title: Int,
    @DrawableRes val icon: Int,
    val label: String = "",
    var select: Boolean = false
)
