/*
 * Gson-mapped counts for today. Every field has a default, and tomatoTime has no @SerializedName,
 * so it maps by its own name.
 */
package com.obnevio.task.tomato.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class TodayTomatoCount(
    @SerializedName("code")
    val code: String = "",
    @SerializedName("pomodoro")
    var pomodoro: Int = 0,
    @SerializedName("duration")
    var duration: Int = 0,
    @SerializedName("hasUnhandled")
    val hasUnhandled: Boolean = false,
    var tomatoTime: Long = 0
)
