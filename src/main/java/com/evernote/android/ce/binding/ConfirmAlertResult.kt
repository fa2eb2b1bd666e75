package com.evernote.android.ce.binding

/**
 * The user's answer to a confirmation alert.
 */
enum class ConfirmAlertResult {
    CONFIRMED,
    CANCELLED
}
