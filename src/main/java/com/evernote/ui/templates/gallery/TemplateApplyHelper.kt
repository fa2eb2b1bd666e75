package com.evernote.ui.templates.gallery

import com.evernote.ui.templates.gallery.beans.TemplateSpaceApplyResult

/** Callback types of applying a template to a new space. */
object TemplateApplyHelper {

    /** Told once a space template was applied (or failed, with a message). */
    interface SpaceApplyCallback {
        fun onSpaceApplyResult(success: Boolean, message: String?, result: TemplateSpaceApplyResult? = null)
    }
}
