/*
 * Reports whether a call comes within a time window of the previous call. Both checks share one
 * timestamp, and every call resets it to now, whether or not the call counted as fast.
 */
package com.obnevio.utils

object ClickThrottle {
    private var lastClickTime: Long = 0
    //监听是否发生快速点击
    fun isFastClick(): Boolean {
        val currentTime = System.currentTimeMillis()
        return if (currentTime - lastClickTime < 300) {//快速点击的临界时间阀值
            lastClickTime = currentTime
            true
        } else {
            lastClickTime = currentTime
            false
        }
    }
    /**
     * Same check as isFastClick, but the window is chosen by the caller, in milliseconds.
     */
    fun isFastClickWithin(within: Long): Boolean {
        val currentTime = System.currentTimeMillis()
        return if (currentTime - lastClickTime < within) {
            lastClickTime = currentTime
            true
        } else {
            lastClickTime = currentTime
            false
        }
    }
}
