package com.obnevio.task.util

/**
 * RxBus event: the default network became available (true) or was lost (false).
 */
data class RxBusNetworkState(val available: Boolean)
