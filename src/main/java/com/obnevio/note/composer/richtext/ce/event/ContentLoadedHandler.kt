/*
 * Reacts to setup-done and content-loaded events. It asks the editor to run CREATE_TEMPLATE,
 * stores the Boolean result in context.enabled and refreshes views specific to the fragment type.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.ContentLoadedCeEvent
import com.evernote.android.ce.event.SetupDoneCeEvent
import com.evernote.note.composer.richtext.script.CeJavascriptCommand
import com.obnevio.mindmap.MindMapFragment
import com.obnevio.supernote.note.SuperNoteFragment
import app.contract.ResultCallback

class ContentLoadedHandler : CeEventHandler {
    override fun matches(event: CeEvent): Boolean {
        return event is SetupDoneCeEvent || event is ContentLoadedCeEvent
    }

    override fun handle(event: CeEvent, context: EventContext) {
        context.editorCe?.execute(
            CeJavascriptCommand.CommandBuilder(CeJavascriptCommand.CeCommand.CREATE_TEMPLATE),
            true,
            object : ResultCallback<Boolean> {
                // The result must be non-null. The title refreshes only when enabled flips: false
                // then true refreshes, true then true does not.
                override fun accept(obj: Boolean?) {
                    (obj as Boolean).apply {
                        val old = context.enabled
                        context.enabled = this
                        if (old != context.enabled) {
                            context.fragment?.refreshTitle()
                        }
                    }
                }

            })

        // A null fragment matches neither branch. A SuperNoteFragment refreshes attachments only
        // on SetupDoneCeEvent, while a MindMapFragment updates on both event types.
        context.fragment.let {
            if (it is SuperNoteFragment) {
                when (event) {
                    is SetupDoneCeEvent -> it.refreshAttachments()
                }
            } else if (it is MindMapFragment) {
                it.updateEditorWhenVisible()
            }
        }
    }
}
