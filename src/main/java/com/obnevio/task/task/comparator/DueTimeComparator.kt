/*
 * Orders tasks by due time, ascending by default or descending when the flag is set. Undated
 * tasks, with a due time of 0 or less, always come last. Ties fall back to newer creation time
 * first, then to title order under a Chinese-locale collator.
 */
package com.obnevio.task.task.comparator

import com.evernote.task.model.Task
import sorting.BaseComparator

import java.text.Collator
import java.util.Locale

class DueTimeComparator(private val descending: Boolean = false) : BaseComparator<Task>() {

    /**
     * Created on first comparison, without locking.
     */
    private val collator: Collator by lazy(LazyThreadSafetyMode.NONE) {
        Collator.getInstance(Locale.CHINA)
    }

    override fun compareItems(o1: Task, o2: Task): Int {
        val d1 = o1.dueTime
        val d2 = o2.dueTime
        var compare: Int
        // Undated tasks sink in both directions, e.g. d1=0 and d2=5 gives 1, putting o1 after.
        if (d1 <= 0 && d2 <= 0) {
            compare = 0
        } else if (d1 <= 0 && d2 > 0) {
            compare = 1
        } else if (d1 > 0 && d2 <= 0) {
            compare = -1
        } else {
            compare = if (descending) {
                when {
                    d2 < d1 -> -1
                    d2 == d1 -> 0
                    else -> 1
                }
            } else {
                when {
                    d1 < d2 -> -1
                    d1 == d2 -> 0
                    else -> 1
                }
            }
        }
        if (compare == 0) {
            // newer tasks first
            val c1 = o2.createTime
            val c2 = o1.createTime
            compare = when {
                c1 < c2 -> -1
                c1 == c2 -> 0
                else -> 1
            }
        }
        if (compare == 0) {
            return collator.compare(o1.title, o2.title)
        }
        return compare
    }

}
