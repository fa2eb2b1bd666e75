package com.evernote.android.ce.event

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The editor asks the app to confirm something (e.g. deleting a template); the answer is a
 * [ConfirmAlertResponse] with the same correlationId.
 */
@Parcelize
data class ConfirmAlertRequest(
    val correlationId: String,
    val titleText: String?,
    val bodyText: String?,
    val confirmText: String?,
    val confirmType: String?,
    val cancelText: String?
) : CeEvent(), Parcelable
