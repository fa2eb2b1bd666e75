package com.evernote.ui

/**
 * Visitor hook that lets code act on a split test preference screen.
 */
interface SplitTestPreferenceVisitor {

    fun visit(activity: SplitTestPreferenceActivity)
}
