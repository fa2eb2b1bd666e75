package com.obnevio.everscan.bean

import androidx.annotation.Keep

/** Posted on the RxBus while a scan-pen sync runs: how many items are done out of total. */
@Keep
class BusEvent(val progress: Int = 0, val total: Int = 0)
