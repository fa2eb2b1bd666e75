/*
 * Data class bundling content, a note version and draft resources, each nullable.
 */
package com.evernote.ui.note.bean

import androidx.annotation.Keep
import com.evernote.note.composer.draft.DraftResource
import java.util.ArrayList

@Keep
data class RecoveryEvent(
    var content :String?,
    var noteVersion: NoteVersion?,
    var resources :ArrayList<DraftResource>?
)
