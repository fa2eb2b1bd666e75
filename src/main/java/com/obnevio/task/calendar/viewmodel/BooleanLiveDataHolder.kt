/*
 * Factory function that returns a new, empty Boolean ObservableData on every invocation.
 */
package com.obnevio.task.calendar.viewmodel

import com.obnevio.task.util.ObservableData

internal object BooleanLiveDataHolder : () -> ObservableData<Boolean> {
    override fun invoke(): ObservableData<Boolean> {
        return ObservableData()
    }
}
