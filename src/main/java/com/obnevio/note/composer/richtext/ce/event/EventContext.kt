/*
 * Shared state passed by CeEventRouter to every handler: editor callbacks, the fragment, an
 * Android Handler for deferred work and account data. Most fields are nullable, and several
 * handlers skip their work when the one they need is missing.
 */
package com.obnevio.note.composer.richtext.ce.event

import android.content.Context
import android.os.Handler
import com.evernote.android.ce.event.ActionNotificationPipeline
import com.evernote.android.ce.event.CeJavascriptEventParser
import com.evernote.client.BaseAccount
import com.evernote.note.composer.AttachmentCollection
import com.evernote.note.composer.NoteComposerUtils.ComposerCallback
import com.evernote.note.composer.richtext.script.ComposerCeCallback
import com.evernote.ui.note.CeNoteFragment
import com.evernote.ui.note.ConditionCheck
import app.talrolin.RichTextActions
import app.talrolin.WaveQueue
import editor.EditorType

// editor and resourceCache are required arguments but are not kept.
class EventContext(
    val richTextActions: RichTextActions?,
    editor: EditorType,
    val account: BaseAccount,
    val fragment: CeNoteFragment?,
    val context: Context?,
    val parser: CeJavascriptEventParser?,
    val handler: Handler?,
    val composer: ComposerCallback?,
    val pipeline: ActionNotificationPipeline?,
    resourceCache: AttachmentCollection,
    val audioDataManager: WaveQueue
) {
    /**
     * Set after construction. While it is null, ContentLoadedHandler sends no CREATE_TEMPLATE
     * command.
     */
    var editorCe: ComposerCeCallback? = null
    /**
     * Holds the latest CREATE_TEMPLATE result written by ContentLoadedHandler and starts as false.
     */
    var enabled = false
    var noteView: ConditionCheck? = null
}
