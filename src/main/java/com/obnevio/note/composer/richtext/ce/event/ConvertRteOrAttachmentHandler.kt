package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.ConvertRteFinishedEvent
import com.evernote.android.ce.event.OpenAttachmentMenuEvent
import com.obnevio.supernote.note.SuperNoteFragment

/**
 * Kind 0 handles conversion results; any other kind opens the attachment menu.
 */
class ConvertRteOrAttachmentHandler(private val kind: Int) : CeEventHandler {
    override fun matches(event: CeEvent): Boolean {
        return when (kind) {
            0 -> event is ConvertRteFinishedEvent
            else -> event is OpenAttachmentMenuEvent
        }
    }

    override fun handle(event: CeEvent, context: EventContext) {
        when (kind) {
            0 -> {
                val it = context.fragment
                if (it is SuperNoteFragment && event is ConvertRteFinishedEvent) {
                    // An unknown code is passed on as null rather than failing.
                    it.onRichTextConversionResult(ConvertRteResult.values().firstOrNull { item ->
                        item.code == event.code
                    })
                }
            }
            else -> {
                val it = context.fragment
                if (event is OpenAttachmentMenuEvent && it is SuperNoteFragment) {
                    it.showAttachmentMenu(event)
                }
            }
        }
    }
}
