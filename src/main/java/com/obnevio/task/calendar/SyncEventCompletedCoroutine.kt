/*
 * Collects the shared FlowBus in the caller's coroutine. On each default entity it refreshes the
 * event's share state and pushes it to the attendee model only when the refresh returns true.
 * Entities that arrive after the scope is cancelled or while the activity is finishing are
 * skipped.
 */
package com.obnevio.task.calendar

import com.obnevio.task.calendar.common.FlowBusEntity
import com.obnevio.task.calendar.helper.FlowBus
import kotlinx.coroutines.isActive
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collect
import logging.Logger2

internal class SyncEventCompletedCoroutine(private val activity: EventDetailActivity) {
    suspend fun execute(scope: CoroutineScope) {
        FlowBus.flow.collect {
            try {
                if (!scope.isActive) return@collect
                if (activity.isFinishing) return@collect
                if (it is FlowBusEntity.FlowBusEntityDefault) {
                    Logger2.d { "EventDetailActivity SyncEventCompleted" }
                    if (activity.eventViewModelOf.refreshEventShareState()) {
                        activity.attendeeViewModelOf.setShareState(activity.eventViewModelOf.shareState, false)
                    }
                }
            } catch (t: Throwable) {
                // Catching here keeps one failed refresh from ending the collection.
                Logger2.e { "EventDetailActivity SyncEventCompleted error $t" }
            }
        }
    }
}
