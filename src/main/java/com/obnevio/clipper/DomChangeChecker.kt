/*
 * Takes a time string from the web view and checks it against clipper.lastModifiedTime. When the
 * reported time is not later, the polling timer is disposed and clipping starts. Otherwise the
 * newer time is stored for the next tick.
 */
package com.obnevio.clipper

import android.util.Log
import logging.Logger2

internal class DomChangeChecker(private val clipper: WebViewClipper) : Function1<String, Unit> {
    override fun invoke(value: String) {
        try {
            // toFloat followed by toLong drops any fraction, so "1500.7" becomes 1500. Input that
            // cannot be parsed is only logged.
            val checkTime = value.toFloat().toLong()
            if (Logger2.isLoggable(Log.INFO, null)) {
                Logger2.doLog(Log.INFO, null, null, "checking whether dom change has completed at $checkTime")
            }
            if (checkTime <= clipper.lastModifiedTime) {
                clipper.disposables.add(clipper.domChangeTimer!!)
                clipper.domChangeTimer?.dispose()
                clipper.startClipping()
            } else {
                clipper.lastModifiedTime = checkTime
            }
        } catch (e: Exception) {
            Logger2.log(Log.ERROR, null, e, null)
        }
    }
}
