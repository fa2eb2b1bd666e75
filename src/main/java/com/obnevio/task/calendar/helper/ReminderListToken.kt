/*
 * Captures the List<ReminderEntity> generic type so that Gson can deserialize reminder lists.
 */
package com.obnevio.task.calendar.helper

import com.google.gson.reflect.TypeToken
import com.obnevio.task.calendar.common.ReminderEntity

class ReminderListToken internal constructor() : TypeToken<List<ReminderEntity>>()
