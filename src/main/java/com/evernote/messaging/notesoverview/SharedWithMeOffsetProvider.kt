/*
 * Gives the search manager a 25 dp bottom inset and a negative 60 dp top inset, both in pixels.
 */
package com.evernote.messaging.notesoverview

import com.evernote.ui.SearchManager2
import com.evernote.ui.helper.DisplayUtils

class SharedWithMeOffsetProvider internal constructor() : SearchManager2.OffsetProvider {
    override fun getBottomInset(): Int = DisplayUtils.dpToPx(25f)
    override fun getTopInset(): Int = -(DisplayUtils.dpToPx(60f))
}
