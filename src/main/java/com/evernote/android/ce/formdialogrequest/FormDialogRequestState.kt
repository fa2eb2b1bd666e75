/*
 * Snapshot of the response to return, whether to finish, and submit enablement.
 */
package com.evernote.android.ce.formdialogrequest

import com.evernote.android.ce.event.FormDialogResponse

data class FormDialogRequestState(val response: FormDialogResponse?, var close: Boolean, var allowSubmit: Boolean)
