package com.evernote.ui.templates.gallery.beans

/**
 * A template applied as a new shared space; on failure the service's error code (11035: the
 * space count limit is reached).
 */
class TemplateSpaceApplyResult @JvmOverloads constructor(
    val spaceGuid: String?,
    val spaceName: String?,
    val errorCode: Int? = null
) : TemplateApplyResult()
