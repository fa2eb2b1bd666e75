package com.evernote.android.ce.binding

/**
 * How an action notification ended: the user took its action, or it was dismissed or timed out.
 */
enum class ActionSubmitResult {
    SUBMITTED,
    CANCELLED
}
