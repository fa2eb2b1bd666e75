package com.evernote.android.arch.log

import log.LogNode

/**
 * Hands every message on to each of [nodes] that takes it, in the order given.
 */
class CompositeLogNode(private vararg val nodes: LogNode) : LogNode() {

    override fun isLoggable(priority: Int, tag: String?): Boolean = nodes.any { it.isLoggable(priority, tag) }

    override fun log(priority: Int, tag: String?, t: Throwable?, message: String?) {
        for (node in nodes) {
            node.logIfEnabled(priority, tag, t, message)
        }
    }
}
