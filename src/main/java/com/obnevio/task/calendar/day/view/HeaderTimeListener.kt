/*
 * Receives a new time in milliseconds chosen from the header.
 */
package com.obnevio.task.calendar.day.view

interface HeaderTimeListener {
    fun onTimeChanged(time: Long)
}
