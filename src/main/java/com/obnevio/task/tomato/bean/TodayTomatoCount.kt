package com.obnevio.task.tomato.bean

import androidx.annotation.Keep
import ze.a_2

@Keep
data class TodayTomatoCount(
    @a_2("code")
    val code: String = "",
    @a_2("pomodoro")
    var pomodoro: Int = 0,
    @a_2("duration")
    var duration: Int = 0,
    @a_2("hasUnhandled")
    val hasUnhandled: Boolean = false,
    var tomatoTime: Long = 0
)
