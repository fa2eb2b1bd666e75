package com.evernote.android.ce.event

import com.evernote.android.ce.binding.FormDialogElement

/**
 * The template gallery page asks to show its form dialog again with new contents (same fields as
 * [FormDialogRequest]); the answer is a [FormDialogResponse] with the same correlationId.
 */
data class UpdateTemplateFormDialogEvent(
    val isModal: Boolean,
    val titleText: String,
    val titleIcon: String?,
    val formElements: List<FormDialogElement>,
    val submitText: String,
    val cancelText: String,
    val correlationId: String,
    val version: String
) : CeEvent()
