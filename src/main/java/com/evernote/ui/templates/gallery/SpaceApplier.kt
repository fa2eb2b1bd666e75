package com.evernote.ui.templates.gallery

import android.content.Context
import org.json.JSONArray

/** Creates a space from template data; retried with a new name when the name is taken. */
interface SpaceApplier {
    fun applyTemplateToSpace(
        context: Context?,
        templateSpace: JSONArray?,
        defaultSpace: JSONArray?,
        spaceTitle: String?,
        callback: TemplateApplyHelper.SpaceApplyCallback
    )
}
