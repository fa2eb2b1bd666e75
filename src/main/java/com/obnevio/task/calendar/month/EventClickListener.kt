/*
 * Passes a click on an event row to binder.onEventClick with the event and the holder's
 * adapterPosition, which is read when the click happens rather than when the listener is built.
 */
package com.obnevio.task.calendar.month

import android.view.View
import com.obnevio.task.calendar.common.ScheduleEvent

class EventClickListener constructor(
    private val binder: EventItemBinder,
    private val event: ScheduleEvent,
    private val holder: EventItemBinder.EventHolder
) : View.OnClickListener {
    override fun onClick(view: View?) {
        binder.onEventClick(event, holder.adapterPosition)
    }

}
