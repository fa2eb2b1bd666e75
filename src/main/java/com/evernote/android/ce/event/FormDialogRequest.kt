package com.evernote.android.ce.event

import android.os.Parcelable
import com.evernote.android.ce.binding.FormDialogElement
import kotlinx.parcelize.Parcelize

/**
 * The editor asks the app to show a form (e.g. "save as template"); the answer is a
 * [FormDialogResponse] with the same correlationId.
 */
@Parcelize
data class FormDialogRequest(
    val isModal: Boolean,
    val titleText: String,
    val titleIcon: String?,
    val formElements: List<FormDialogElement>,
    val submitText: String,
    val cancelText: String,
    val correlationId: String,
    val version: String
) : CeEvent(), Parcelable
