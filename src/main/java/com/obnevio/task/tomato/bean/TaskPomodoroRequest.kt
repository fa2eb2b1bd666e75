/*
 * Data holder for a single task id; @Keep stops shrinking from removing it.
 */
package com.obnevio.task.tomato.bean

import androidx.annotation.Keep

@Keep
data class TaskPomodoroRequest(
    val taskId: String
)
