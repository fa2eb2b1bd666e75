/*
 * Holds a tomato session's mutable progress, which starts in TOMATO_READY, not running, with no
 * task and with every timestamp and the completed count at zero.
 */
package com.obnevio.task.tomato.bean

import androidx.annotation.Keep
import com.evernote.task.model.Task
import tomatostate.TomatoState

@Keep
class TomatoCurrentSP {
    var task: Task? = null
    var tomatoCurrentState: TomatoState = TomatoState.TOMATO_READY
    var tomatoIsStartIng: Boolean = false
    var tomatoStartTime: Long = 0L//本次开始时间戳
    var tomatoPauseCurrentTime: Long = 0L//暂停时候当前时间
    var tomatoContinueTime: Long = 0L//继续时候的时间
    var focusRepeatCount: Int = 0//完成番茄数量
}
