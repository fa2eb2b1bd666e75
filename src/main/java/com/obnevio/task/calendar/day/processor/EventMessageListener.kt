/*
 * Callback that receives each EventMessage delivered to a listener.
 */
package com.obnevio.task.calendar.day.processor

interface EventMessageListener {
    fun onEventMessage(message: EventMessage)
}
