/*
 * On every soft-keyboard change, removes the fragment's pendingCallback from formattingHelper,
 * skipping this step when the helper is null. It also collapses the bottom sheet whenever the
 * keyboard hides.
 */
package com.obnevio.supernote.note

import com.evernote.util.SoftKeyboardObserver

class SuperNoteKeyboardStateListener(private val fragment: SuperNoteFragment) : SoftKeyboardObserver.OnSoftKeyboardStateListener {
    override fun onSoftKeyboardStateChanged(keyboardIsVisible: Boolean) {
        fragment.formattingHelper?.removeListener(fragment.pendingCallback)
        if (!keyboardIsVisible) {
            fragment.collapseBottomSheet()
        }
    }
}
