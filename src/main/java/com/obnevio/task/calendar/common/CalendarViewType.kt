/*
 * Gives each of the four calendar views an integer code, 0 through 3.
 */
package com.obnevio.task.calendar.common

/**
 * Calendar总共又4种View:
 * List、Day、Week、Month
 */
enum class CalendarViewType(val value: Int) {
  LIST(0),
  DAY(1),
  WEEK(2),
  MONTH(3);

  companion object
}
