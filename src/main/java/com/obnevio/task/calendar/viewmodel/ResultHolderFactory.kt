/*
 * Returns a new ObservableData holder for CommonCode results on each call, as a no-argument
 * factory function.
 */
package com.obnevio.task.calendar.viewmodel

import com.obnevio.task.calendar.common.CommonCode
import com.obnevio.task.util.ObservableData

object ResultHolderFactory : () -> ObservableData<CommonCode> {
    override fun invoke(): ObservableData<CommonCode> {
        return ObservableData()
    }
}
