/*
 * Passes each log entry to all given nodes in order, and each node applies its own enabled check.
 */
package com.evernote.android.arch.log

import log.LogNode

class CompositeTree(
    private vararg val trees: LogNode
) : LogNode() {

    override fun log(priority: Int, tag: String?, t: Throwable?, message: String?) {
        for (tree in trees) {
            tree.logIfEnabled(priority, tag, t, message)
        }
    }
}
