/*
 * Orders Task items by createTime, newest first, comparing the second argument against the first.
 */
package com.obnevio.task.tomato.viewmodel

import com.evernote.task.model.Task
import java.util.Comparator

class CreateTimeComparator<T> : Comparator<T> {
    override fun compare(taskA: T, taskB: T): Int {
        return compareValues((taskB as Task).createTime, (taskA as Task).createTime)
    }
}
