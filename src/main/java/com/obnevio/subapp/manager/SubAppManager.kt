package com.obnevio.subapp.manager

import com.obnevio.subapp.SubAppRouter

/**
 * State shared by the sub-app routes: when a route was last taken up (0 when the user declined to
 * switch accounts), and running work once an activity is on top.
 */
object SubAppManager {

    @Volatile
    private var timestamp: Long = 0L

    @JvmStatic
    fun setTimestamp(time: Long) {
        timestamp = time
    }

    @JvmStatic
    fun getTimestamp(): Long = timestamp

    /** Runs [callback] with the top activity as soon as there is one. */
    @JvmStatic
    fun runWithTopActivity(callback: SubAppRouter.ActivityCallback) {
        SubAppRouter.callWhenReady(callback)
    }
}
