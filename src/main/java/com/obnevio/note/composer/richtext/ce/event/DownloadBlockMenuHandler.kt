/*
 * Serves two event types chosen by kind. 0 forwards resource-download requests by hash to the
 * super-note fragment, and any other value shows a block menu chosen by the event's block type.
 * Fragments that are not a SuperNoteFragment are ignored.
 */
package com.obnevio.note.composer.richtext.ce.event

import android.text.TextUtils
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.DownloadResourceEvent
import com.evernote.android.ce.event.ShowBlockMenuEvent
import com.obnevio.supernote.note.SuperNoteFragment
import com.obnevio.supernote.note.dialogs.AttachmentOptionType

class DownloadBlockMenuHandler(private val kind: Int) : CeEventHandler {
    override fun matches(event: CeEvent): Boolean {
        return when (kind) {
            0 -> event is DownloadResourceEvent
            else -> event is ShowBlockMenuEvent
        }
    }

    override fun handle(event: CeEvent, context: EventContext) {
        when (kind) {
            0 -> {
                val it = context.fragment
                if (event is DownloadResourceEvent && it is SuperNoteFragment) {
                    it.downloadResource3(event.hash)
                }
            }
            else -> {
                val it = context.fragment
                if (event is ShowBlockMenuEvent && it is SuperNoteFragment) {
                    // Finds the first AttachmentOptionType whose typeName equals blockType.
                    // TextUtils.equals is used, so null values compare without throwing. No match
                    // falls back to UNKNOWN.
                    val option = event.blockType.let { type ->
                        AttachmentOptionType.values().firstOrNull { item ->
                            TextUtils.equals(type, item.typeName)
                        } ?: AttachmentOptionType.UNKNOWN
                    }
                    // UNKNOWN shows no menu, for example when no entry's typeName equals the
                    // event's block type.
                    if (option != AttachmentOptionType.UNKNOWN) {
                        it.showBlockMenu(option.options, event)
                    }
                }
            }
        }
    }
}
