package com.evernote.note.composer.richtext.ce.beans

import androidx.annotation.Keep

/**
 * Formatting values at the editor's selection, as the editor reports them (its "value" JSON):
 * heading level, font size, font family and colors. Null when the editor reports none.
 */
@Keep
class TalroLinStyleValue(
    var heading: String? = null,
    var fontSize: Int? = null,
    var fontFamily: String? = null,
    var foreColor: String? = null,
    var backColor: String? = null
)
