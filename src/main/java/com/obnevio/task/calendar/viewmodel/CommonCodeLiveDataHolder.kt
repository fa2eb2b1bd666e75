/*
 * Factory function that returns a new, empty ObservableData holding a nullable CommonCode on every
 * call.
 */
package com.obnevio.task.calendar.viewmodel

import com.obnevio.task.calendar.common.CommonCode
import com.obnevio.task.util.ObservableData

internal object CommonCodeLiveDataHolder : (() -> ObservableData<CommonCode?>) {
    override fun invoke(): ObservableData<CommonCode?> {
        return ObservableData()
    }
}
