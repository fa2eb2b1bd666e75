package com.evernote.android.arch.log

import log.LogNode

/**
 * Wraps the root node of the log set-up so that it can be planted as one node.
 */
class LogNodeWrapper(node: LogNode) : DelegatingLogNode(node)
