package com.evernote.android.arch.log

import log.LogNode

/**
 * Hands every message and every isLoggable question on to [node].
 */
open class DelegatingLogNode(private val node: LogNode) : LogNode() {

    override fun isLoggable(priority: Int, tag: String?): Boolean = node.isLoggable(priority, tag)

    override fun log(priority: Int, tag: String?, t: Throwable?, message: String?) {
        node.logIfEnabled(priority, tag, t, message)
    }
}
