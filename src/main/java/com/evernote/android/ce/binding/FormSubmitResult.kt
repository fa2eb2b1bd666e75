package com.evernote.android.ce.binding

/**
 * How the user left a form dialog.
 */
enum class FormSubmitResult {
    SUBMITTED,
    CANCELLED
}
