/*
 * Handles content-changed events by posting the event to the context's Handler, where the composer
 * is told about the change.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.ContentChangedCeEvent
import com.evernote.note.composer.richtext.RichTextComposerCe
import logging.Logger2 as Logger
class ContentChangedHandler : CeEventHandler {
    override fun matches(event: CeEvent): Boolean {
        return event is ContentChangedCeEvent
    }

    override fun handle(event: CeEvent, context: EventContext) {
        if (event is ContentChangedCeEvent) {
            if (Logger.isLoggable(3, null)) {
                Logger.rawLog(3, null, null, "ContentChangedCeEventHandler contentChanged params is: ${event.module}")
            }
            // The work is deferred to the handler's thread, and with no handler nothing runs.
            // composer is read when the runnable runs and must be a RichTextComposerCe. Exceptions
            // thrown there fall outside the router's try.
            context.handler?.post(object : Runnable {
                override fun run() {
                    context.composer?.let {
                        (it as RichTextComposerCe).onContentChanged2(event)
                    }
                }
            })
        }
    }
}
