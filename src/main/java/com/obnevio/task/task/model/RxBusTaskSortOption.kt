/*
 * Immutable pair of a task sort type and priority level; Keep stops shrinking from removing or
 * renaming it.
 */
package com.obnevio.task.task.model

import androidx.annotation.Keep

@Keep
data class RxBusTaskSortOption(val taskSortType: Int, val priorityLevel: Int)
