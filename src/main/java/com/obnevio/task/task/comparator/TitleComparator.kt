/*
 * Orders tasks by title using a Chinese-locale collator. Ties break on earliest due time with
 * undated tasks last, then on newer creation time first. Tasks equal on all three compare as 0.
 */
package com.obnevio.task.task.comparator

import com.evernote.task.model.Task
import sorting.BaseComparator
import com.obnevio.task.util.ensureNotNull

import java.text.Collator
import java.util.Locale

class TitleComparator : BaseComparator<Task>() {

    private val collator: Collator by lazy(LazyThreadSafetyMode.NONE) {
        Collator.getInstance(Locale.CHINA)
    }

    override fun compareItems(o1: Task, o2: Task): Int {
        // Titles pass through ensureNotNull with an empty default before the collator sees them.
        val t1 = o1.title.ensureNotNull("")
        val t2 = o2.title.ensureNotNull("")
        var compare = collator.compare(t1, t2)
        if (compare == 0) {
            val d1 = o1.dueTime
            val d2 = o2.dueTime
            // A due time of 0 or less is undated, e.g. d1=-1 and d2=100 gives 1, putting o1 after.
            if (d1 <= 0 && d2 <= 0) {
                compare = 0
            } else if (d1 <= 0 && d2 > 0) {
                compare = 1
            } else if (d1 > 0 && d2 <= 0) {
                compare = -1
            } else {
                compare = when {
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
        return compare
    }

}
