/*
 * Dispatches each editor event to one handler from a fixed, ordered list and passes it the shared
 * EventContext. The first handler whose matches returns true handles the event. If handle returns
 * normally, that handler is cached under the message id derived from the event's class, so later
 * events with that id skip matching. Exceptions from matches or handle are logged, not rethrown.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.messageId
import logging.Logger2 as Logger
class CeEventRouter(
    val context: EventContext
) {
    /**
     * Order matters because the first match wins. Several classes appear more than once with
     * different kind arguments, and each instance answers a different event type.
     */
    private val handlers: ArrayList<CeEventHandler> = arrayListOf(
        CeStateEventHandler(0),
        ContentChangedHandler(),
        ContentLoadedHandler(),
        LinkEventHandler(0),
        TitleEventHandler(1),
        BlockEventHandler(),
        AudioEventHandler(),
        ScrollEventHandler(),
        SelectionEventHandler(),
        CommonEventHandler,
        MentionEventHandler(),
        CommentEventHandler(2),
        CreateTaskHandler(1),
        LinkEventHandler(1),
        CeStateEventHandler(1),
        EditModeEventHandler(),
        TitleEventHandler(0),
        ConvertRteOrAttachmentHandler(1),
        CommentEventHandler(1),
        CutSelectTimeHandler(1),
        ImageEventHandler(1),
        OutlineEventHandler(),
        CreateTaskHandler(0),
        CopyTemplateHandler(1),
        DownloadBlockMenuHandler(1),
        CeStateEventHandler(2),
        CheckListEventHandler(1),
        CheckListEventHandler(2),
        CollaborationEventHandler(1),
        CollaborationEventHandler(2),
        CommentEventHandler(0),
        CopyTemplateHandler(0),
        CutSelectTimeHandler(0),
        ConvertRteOrAttachmentHandler(0),
        CollaborationEventHandler(0),
        ImageEventHandler(0),
        DownloadBlockMenuHandler(0),
        CheckListEventHandler(0),
    )

    /**
     * Filled lazily by route with one handler per message id; entries are only added, never
     * removed.
     */
    private val handlersByMessageId = mutableMapOf<String, CeEventHandler>()

    fun route(ceEvent: CeEvent) {
        val messageId = ceEvent::class.java.messageId()
        if (Logger.isLoggable(3, null)) {
            Logger.rawLog(3, null, null, "CeEventRouter route messageId is: $messageId ${ceEvent.toString()}")
        }
        val handler = handlersByMessageId[messageId]
        // On a cache miss the list is scanned in order. If a matching handler throws, the scan
        // goes on to the next handler and nothing is cached for that attempt. If nothing matches,
        // the event is dropped and the next event with this id scans again.
        if (handler == null) {
            handlers.forEach {
                try {
                    if (it.matches(ceEvent)) {
                        it.handle(ceEvent, context)
                        handlersByMessageId[messageId] = it
                        return@route
                    }
                } catch (e: Exception) {
                    Logger.log(6, null, e, null)
                }
            }
        } else {
            // The cached handler is called without checking matches, and it stays cached even when
            // handle throws.
            try {
                handler.handle(ceEvent, context)
            } catch (e: Exception) {
                Logger.log(6, null, e, null)
            }
        }
    }
}
