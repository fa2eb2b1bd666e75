/*
 * Contract for editor-event handlers: matches tests an event, and handle processes it with the
 * shared EventContext.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent

interface CeEventHandler {
    fun matches(event: CeEvent): Boolean
    fun handle(event: CeEvent, context: EventContext)
}
