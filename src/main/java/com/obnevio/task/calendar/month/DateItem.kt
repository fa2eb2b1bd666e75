/*
 * Wraps one DayItem so a date can be held as its own item type.
 */
package com.obnevio.task.calendar.month

import com.obnevio.task.calendar.common.DayItem

class DateItem(val dayItem: DayItem)
