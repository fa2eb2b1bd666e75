/*
 * Defines the copy-block option. It first reports a tracking key chosen by event type, then
 * copies. A link menu event puts its href on the clipboard as plain text. Every other event,
 * whether tracked or not, copies the editor's current selection through the controller, which is
 * skipped when the controller is null.
 */
package com.obnevio.supernote.note.dialogs

import android.content.ClipData
import com.evernote.Evernote
import com.evernote.android.ce.event.BookmarkEvent
import com.evernote.android.ce.event.LinkMenuEvent
import com.evernote.android.ce.event.OpenAttachmentMenuEvent
import com.evernote.android.ce.event.ShowBlockMenuEvent
import com.evernote.util.MimeUtils
import com.evernote.util.SystemServices
import com.obnevio.evertask.R
import editor.blocks.BlockType

object CopyBlockAction : DialogOption(
    optionNames = R.string.copy_block,
    onClickAction = { _, editorController, event, trackBlock ->
        if (event is BookmarkEvent) {
            trackBlock?.invoke("bookmark_bottom_copy")
        } else if (event is ShowBlockMenuEvent) {
            // Only callout and code blocks have a tracking key; other block types are copied
            // without one.
            when (BlockType.fromValue(event.blockType)) {
                BlockType.CALLOUT -> {
                    trackBlock?.invoke("callout_bottom_copy")
                }
                BlockType.CODE_BLOCK -> {
                    trackBlock?.invoke("codeblock_bottom_copy")
                }
             else -> { }
            }
        } else if (event is OpenAttachmentMenuEvent) {
            // Attachments that are neither audio nor video are copied without a tracking key.
            if (MimeUtils.isAudioMime(event.mime)) {
                trackBlock?.invoke("audio_buttom_click_copy")
            } else if(MimeUtils.isVideoMime(event.mime)){
                trackBlock?.invoke("video_bottom_copy")
            }
        }
        if (event is LinkMenuEvent) {
            trackBlock?.invoke("associatednotes_bottom_copy")
            // runCatching swallows clipboard errors, so a failed copy gives no feedback.
            runCatching {
                SystemServices.getClipboardManager(Evernote.getAppContext())
                    .setPrimaryClip(ClipData.newPlainText("Note link", event.href))
            }
        } else {
            editorController?.let {
                it.copySelection()
            }
        }
    }
)
