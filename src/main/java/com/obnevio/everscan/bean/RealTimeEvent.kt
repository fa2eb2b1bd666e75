package com.obnevio.everscan.bean

import androidx.annotation.Keep

/** Posted (sticky) on the RxBus when a note changed through the real-time sync channel. */
@Keep
class RealTimeEvent
