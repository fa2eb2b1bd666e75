package com.obnevio.everscan.bean

/** How a scan-pen sync ended. */
enum class ResultType {
    SUCCESS,
    /** The sync ran but the pen had nothing new. */
    NO_DATA,
    FAILED
}
