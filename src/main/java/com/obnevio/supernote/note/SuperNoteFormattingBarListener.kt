/*
 * Connects the formatting bar to the fragment: it hides the bottom sheet and returns the editor
 * controller as the RichTextActions target.
 */
package com.obnevio.supernote.note

import app.talrolin.RichTextActions
import com.obnevio.supernote.views.FormattingBarView

class SuperNoteFormattingBarListener(private val fragment: SuperNoteFragment) : FormattingBarView.FormatDispatcher {
    override fun onHideBottomSheet() {
        fragment.hideBottomSheet()
    }

    override fun getRichTextActions(): RichTextActions {
        // Throws if editorController is null.
        return fragment.editorController!!
    }
}
