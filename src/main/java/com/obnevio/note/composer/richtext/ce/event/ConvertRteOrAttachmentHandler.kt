/*
 * One class serves two event types, chosen by kind. Finished rich-text conversions are reported to
 * the super-note fragment as a ConvertRteResult. Attachment-menu requests open a menu whose
 * options depend on the attachment's MIME type and on the account. Both paths do nothing unless
 * the fragment is a SuperNoteFragment.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.ConvertRteFinishedEvent
import com.evernote.android.ce.event.OpenAttachmentMenuEvent
import com.evernote.util.AppComponents
import com.evernote.util.MimeUtils
import com.obnevio.supernote.note.SuperNoteFragment
import com.obnevio.supernote.note.dialogs.AddToLibraryAction
import com.obnevio.supernote.note.dialogs.AttachmentOptionType
import remote.DownloadState as RemoteStatus

class ConvertRteOrAttachmentHandler(private val kind: Int) : CeEventHandler {
    override fun matches(event: CeEvent): Boolean {
        // kind 0 means ConvertRteFinishedEvent, and any other value means OpenAttachmentMenuEvent.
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
                    // The code is looked up among the enum values: 101 gives SUCCESS, 102 gives
                    // FAILED and any other code passes null.
                    it.onRichTextConversionResult(ConvertRteResult.values().firstOrNull { item ->
                        item.code == event.code
                    })
                }
            }
            else -> {
                val it = context.fragment
                if (event is OpenAttachmentMenuEvent && it is SuperNoteFragment) {
                    showMenu(it, event)
                }
            }
        }
    }

    /** The attachment's menu on the super-note screen (the editor page's openattachmentmenu). */
    fun showMenu(it: SuperNoteFragment, event: OpenAttachmentMenuEvent) {
        // Audio takes precedence over video, and anything else is treated as a plain in-note
        // attachment.
        val option = if (MimeUtils.isAudio(event.mime)) {
            val account = AppComponents.accountManager().account
            // Transcription is offered only when all three account checks pass; otherwise the
            // plain audio menu is used.
            if (account.isLoggedIn &&
                account.info().isChinaRegion &&
                !account.info().isNotLoggedIn
            ) {
                AttachmentOptionType.AUDIO_TRANSCRIBE
            } else {
                AttachmentOptionType.AUDIO
            }
        } else if (MimeUtils.isVideo(event.mime)) {
            AttachmentOptionType.VIDEO
        } else {
            AttachmentOptionType.ATTACHMENT_IN_NOTE
        }
        // If the option list holds AddToLibraryAction, its check mark is set to whether
        // event.state equals the name of the loaded download state. Otherwise nothing is changed.
        option.options.firstOrNull { item ->
            item == AddToLibraryAction
        }?.apply {
            isChecked = RemoteStatus.loaded.name == event.state
        }
        it.showBlockMenu(option.options, event)
    }
}
