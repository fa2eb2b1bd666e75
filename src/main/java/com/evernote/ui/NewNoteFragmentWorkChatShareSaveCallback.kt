/*
 * Save callback that posts the share launcher to the fragment's handler when saving completes,
 * carrying the intent built by the listener.
 */
package com.evernote.ui

import android.content.Intent
import com.evernote.note.composer.draft.Draft.SaveCallback

internal class NewNoteFragmentWorkChatShareSaveCallback(internal val outer: NewNoteFragmentWorkChatShareListener?, internal val intent: Intent?) : SaveCallback {
    override fun onComplete() {
        outer!!.fragment.mHandler.post(NewNoteFragmentWorkChatShareLauncher(this))
    }
}
