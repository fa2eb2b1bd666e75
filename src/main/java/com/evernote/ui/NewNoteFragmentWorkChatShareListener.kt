/*
 * Click handler that shows a progress dialog, records the share action in preferences, builds a
 * message intent and asks the fragment to save before sharing.
 */
package com.evernote.ui

import android.view.View
import com.evernote.util.PreferenceHelper

internal class NewNoteFragmentWorkChatShareListener constructor(internal val fragment: NewNoteFragment<*>) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.showProgressDialog2(3415)
        PreferenceHelper.putStringPreference(fragment.mActivity, "action-bar-share-workchat", "action.tracker.share.note.workchat")
        val intent = fragment.createMessageIntent(null, 3825, true)
        // When no save is pending the share screen opens right away.
        if (!fragment.saveIntermediate2(false, false, NewNoteFragmentWorkChatShareSaveCallback(this, intent))) {
            fragment.hideProgress()
            fragment.startActivity(intent)
        }
    }
}
