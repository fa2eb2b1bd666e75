package com.evernote.android.ce.event

/**
 * The template gallery page asks the app to confirm deleting a template (same fields as
 * [ConfirmAlertRequest]); the answer is a [ConfirmAlertResponse] with the same correlationId.
 */
data class DeleteTemplateConfirmAlertEvent(
    val correlationId: String,
    val titleText: String?,
    val bodyText: String?,
    val confirmText: String?,
    val confirmType: String?,
    val cancelText: String?
) : CeEvent()
