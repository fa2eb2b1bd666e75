/*
 * Lists the frames CallerTaggingTree skips: the logging and thread classes and its own package.
 * The tag then names the real caller.
 */
package com.evernote.android.arch.log

import logging.Logger2
import log.LogNode

object StackFilterNames {
    val IGNORED_CLASSES = arrayOf(
        Logger2::class.java.name,
        LogNode::class.java.name,
        Thread::class.java.name,
        "dalvik.system.VMStack"
    )
    val CALLER_PACKAGES = arrayOf(CallerTaggingTree::class.java.`package`?.name.orEmpty())
}
