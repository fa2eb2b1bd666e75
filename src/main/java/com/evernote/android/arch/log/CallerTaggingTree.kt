/*
 * Log node that fills in a missing tag from the call stack before passing the entry to its
 * delegate. An explicit tag is kept unchanged.
 */
package com.evernote.android.arch.log

import log.LogNode

class CallerTaggingTree(private val delegate: LogNode) : LogNode() {

    override fun log(priority: Int, tag: String?, t: Throwable?, message: String?) {
        val callerTag = if (tag != null) {
            tag
        } else {
            // Uses the first frame whose class is outside the ignored logging classes and outside
            // this package. The frame's simple class name, cut at '$' for nested or anonymous
            // classes, becomes the tag.
            Thread.currentThread().stackTrace
                .find { element ->
                    element.className !in StackFilterNames.IGNORED_CLASSES &&
                        element.className.substringBeforeLast('.') !in StackFilterNames.CALLER_PACKAGES
                }
                ?.let { element ->
                    val className = element.className.substringBefore('$').substringAfterLast('.')
                    if (className.length <= 3) {
                        className + '-' + element.lineNumber
                    } else {
                        className
                    }
                }
        }
        delegate.logIfEnabled(priority, callerTag, t, message)
    }
}
