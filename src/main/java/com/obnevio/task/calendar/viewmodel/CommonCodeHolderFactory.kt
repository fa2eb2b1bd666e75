/*
 * Function object: each call builds a new ObservableData for CommonCode through its no-argument
 * constructor.
 */
package com.obnevio.task.calendar.viewmodel

import com.obnevio.task.calendar.common.CommonCode
import com.obnevio.task.util.ObservableData

object CommonCodeHolderFactory : () -> ObservableData<CommonCode> {
    override fun invoke(): ObservableData<CommonCode> {
        return ObservableData<CommonCode>()
    }
}
