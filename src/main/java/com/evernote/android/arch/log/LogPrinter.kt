package com.evernote.android.arch.log

import android.util.Log
import log.LogNode
import logging.Logger2

/**
 * Hands messages of at least [minPriority] on to [node].
 */
class LogPrinter(private val minPriority: Int, private val node: LogNode) : LogNode() {

    override fun isLoggable(priority: Int, tag: String?): Boolean =
        priority >= minPriority && node.isLoggable(priority, tag)

    public override fun log(priority: Int, tag: String?, t: Throwable?, message: String?) {
        node.logIfEnabled(priority, tag, t, message)
    }

    companion object {
        /** A printer of every priority into the application's logger. */
        @JvmStatic
        val instance: LogPrinter by lazy { LogPrinter(Log.VERBOSE, LoggerNode()) }
    }

    private class LoggerNode : LogNode() {
        override fun log(priority: Int, tag: String?, t: Throwable?, message: String?) {
            Logger2.log(priority, tag, t, message)
        }
    }
}
