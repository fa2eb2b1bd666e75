/*
 * Abstract base for calendar entries; every property and check returns a neutral default (zero,
 * empty string, false, or true for inOneDay) unless a subclass overrides it.
 */
package com.obnevio.task.calendar.common

abstract class CalendarItem {
  open val type: Int
    get() = 0

  open val iTitle: String
    get() = ""

  open val iCreateTime: Long
    get() = 0L

  open val iFinishTime: Long
    get() = 0L

  open val iGuid: String
    get() = ""

  open fun isFinished(): Boolean = false

  open val startTime: Long
    get() = 0L

  open val endTime: Long
    get() = 0L

  open fun isAllDay(): Boolean = false

  /**
   * start/end in one day?
   */
  open fun inOneDay(): Boolean = true

  companion object {
    /**
     * The default type of 0 matches TYPE_TASK.
     */
    const val TYPE_TASK = 0
    const val TYPE_EVENT = 1
  }
}
