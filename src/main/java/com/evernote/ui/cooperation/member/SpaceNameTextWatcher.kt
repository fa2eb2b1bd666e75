package com.evernote.ui.cooperation.member

import android.text.Editable
import android.text.TextWatcher

/** Enables the rename action of the space-rename screen while the name field holds non-blank text. */
class SpaceNameTextWatcher(private val fragment: CooperationSpaceRenameFragment) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        fragment.renameMenuItem.isEnabled = !s.isNullOrBlank()
    }
}
