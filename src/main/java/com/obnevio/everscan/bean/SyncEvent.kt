package com.obnevio.everscan.bean

import androidx.annotation.Keep

/** Posted on the RxBus when a scan-pen sync ends, with how it ended. */
@Keep
class SyncEvent(private val syncResult: ResultType = ResultType.SUCCESS) {
    fun getSyncResult(): ResultType = syncResult
}
