package com.evernote.android.ce.javascript.initializers

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The note a template is applied to (or created for): where it lives, whether it is new and where the
 * template gallery was opened from.
 */
@Parcelize
data class NoteData(
    val guid: String,
    val notebookGuid: String?,
    val saveToRecents: Boolean,
    val spaceGuid: String? = null,
    val spaceNotebookGuid: String? = null,
    val locationGuid: String? = null,
    val locationType: String? = null,
    val isEdit: Boolean = false,
    val isLinked: Boolean? = false
) : Parcelable {

    /** A note without a guid is not saved yet. */
    val isNewNote: Boolean
        get() = guid.isEmpty()
}
