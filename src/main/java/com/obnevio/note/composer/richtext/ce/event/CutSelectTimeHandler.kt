/*
 * Refreshes the whole super-note editor after a cut. kind 0 handles cut events, and any other kind
 * handles select-time events.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.CutEvent
import com.evernote.android.ce.event.SelectTimeEvent
import com.obnevio.supernote.note.SuperNoteFragment

class CutSelectTimeHandler(private val kind: Int) : CeEventHandler {
    override fun matches(event: CeEvent): Boolean {
        return when (kind) {
            0 -> event is CutEvent
            else -> event is SelectTimeEvent
        }
    }

    override fun handle(event: CeEvent, context: EventContext) {
        when (kind) {
            0 -> {
                val it = context.fragment
                // Only a SuperNoteFragment is refreshed, and other fragments ignore the cut. The
                // router still caches this handler for the id.
                if (event is CutEvent && it is SuperNoteFragment) {
                    it.refreshEditorFull()
                }
            }
            else -> {
                if (event is SelectTimeEvent) {
                    TODO("Not yet implemented")
                }
            }
        }
    }
}
