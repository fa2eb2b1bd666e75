/*
 * Turns the editor's task-created event into a stored task via TaskCreator for the super-note
 * fragment. Task-open events are matched but ignored.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.CreateTaskSuccessEvent
import com.evernote.android.ce.event.OpenTaskEvent
import com.evernote.task.model.Task
import com.obnevio.supernote.note.SuperNoteFragment
import app.taskcreate.TaskCreator

class CreateTaskHandler(private val kind: Int) : CeEventHandler {
    override fun matches(event: CeEvent): Boolean {
        return when (kind) {
            0 -> event is CreateTaskSuccessEvent
            else -> event is OpenTaskEvent
        }
    }

    override fun handle(event: CeEvent, context: EventContext) {
        when (kind) {
            0 -> {
                val it = context.fragment
                if (event is CreateTaskSuccessEvent && it is SuperNoteFragment) {
                    // Fire-and-forget: on error an empty new task is substituted, and subscribe
                    // with no consumer discards the result either way.
                    TaskCreator.createTask(
                        context.context, event.guid, event.title, event.timeStamp,
                        it.noteGuidText, it.username
                    ).onErrorReturnItem(Task.newTask().build()).subscribe()
                }
            }
            else -> {
                // Matching still matters here. This instance claims OpenTaskEvent, so the router
                // caches it and no later handler in the list sees that event.
                if (event is OpenTaskEvent) {
                    // No action is taken for this event.
                }
            }
        }
    }
}
