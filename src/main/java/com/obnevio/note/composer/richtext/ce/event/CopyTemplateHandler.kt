/*
 * Handles copy events by reloading the super-note editor. Handles template-entrance events by
 * recording a tracking event and opening the template gallery for the current note. kind selects
 * the path: 0 for copy, anything else for the template event.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.CopyEvent
import com.evernote.android.ce.event.OpenSuperTemplateEvent
import com.evernote.client.tracker.Tracker
import com.evernote.ui.templates.gallery.TemplateGalleryActivity
import com.obnevio.supernote.note.SuperNoteFragment

class CopyTemplateHandler(private val kind: Int) : CeEventHandler {
    override fun matches(event: CeEvent): Boolean {
        return when (kind) {
            0 -> event is CopyEvent
            else -> event is OpenSuperTemplateEvent
        }
    }

    override fun handle(event: CeEvent, context: EventContext) {
        when (kind) {
            0 -> {
                val it = context.fragment
                if (event is CopyEvent && it is SuperNoteFragment) {
                    it.reloadEditor()
                }
            }
            else -> kotlin.run {
                if (event is OpenSuperTemplateEvent) {
                    // Tracking failures are swallowed so the gallery still opens.
                    runCatching {
                        Tracker.trackEvent(
                            "s_Templates",
                            "click_yx_templates_entrance",
                            "click_uno_nullnote",
                            null
                        )
                    }
                    // Unlike the copy branch, this path accepts any CeNoteFragment but requires
                    // one. A null fragment throws here, and the router logs it.
                    val fragment = context.fragment!!
                    // Missing guids are passed as empty strings.
                    val noteGuid = fragment.noteGuidText ?: ""
                    val draftNoteContent = fragment.draftGuid ?: ""
                    // isTemplateNote feeds the fromCreate argument, and isEditingExistingNote
                    // feeds the reading-page flag.
                    val fromCreate = fragment.isTemplateNote
                    val isFromReadingPage = fragment.isEditingExistingNote
                    TemplateGalleryActivity.startSupernote(
                        fragment,
                        noteGuid,
                        draftNoteContent,
                        fragment.postItMap,
                        fragment.postItNbMappedTag(),
                        fromCreate,
                        true,
                        isFromReadingPage
                    )
                }
            }
        }
    }
}
