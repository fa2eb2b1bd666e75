/*
 * On a tap, hides the bottom sheet and starts startTaskNoteSearch with a null argument;
 * ChangeRelatedNoteAction passes a parsed link here instead.
 */
package com.obnevio.supernote.note

import android.view.View

class SuperNoteMenuClickListener(private val fragment: SuperNoteFragment) : View.OnClickListener {
    override fun onClick(text: View) {
        fragment.hideBottomSheet()
        fragment.startTaskNoteSearch(null)
    }

}
