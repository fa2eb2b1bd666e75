/*
 * Declares the callback that receives a chosen options-popup entry along with its id.
 */
package com.evernote.ui.templates.gallery

import com.evernote.android.ce.binding.OptionsPopupOption

interface TemplateOptionsCallback {
    fun onOptionSelected(
        id: String,
        option: OptionsPopupOption
    )
}
