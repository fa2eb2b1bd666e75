package com.obnevio.task.calendar.helper

import com.obnevio.task.calendar.common.FlowBusEntity
import com.obnevio.task.calendar.common.FlowBusEntity.FlowBusEntityDefault
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * Acts as a process-wide signal; because replay is 0, only collectors that are active when
 * postEvent runs receive the default entity.
 */
object FlowBus {

    /**
     * One spare slot plus DROP_OLDEST means tryEmit never has to suspend or fail.
     */
    internal val flow: MutableSharedFlow<FlowBusEntity> =
        MutableSharedFlow(
            replay = 0,
            extraBufferCapacity = 1,
            onBufferOverflow = BufferOverflow.DROP_OLDEST
        )
    val sharedFlow: SharedFlow<FlowBusEntity> = flow

    fun postEvent() {
        runCatching {
            flow.tryEmit(FlowBusEntityDefault())
        }
    }
}
