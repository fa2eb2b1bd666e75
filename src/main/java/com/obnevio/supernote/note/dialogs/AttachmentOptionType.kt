package com.obnevio.supernote.note.dialogs

import editor.blocks.BlockType

/**
 * The block menus of the super note: which entries the menu of an attachment (by its kind) or of
 * a block (by the editor's block type name, [typeName]) offers. UNKNOWN offers none.
 */
enum class AttachmentOptionType(val typeName: String, val options: List<DialogOption>) {
    AUDIO_TRANSCRIBE("audio_transcribe", listOf(AudioTranscribeAction, AddToLibraryAction, CopyBlockAction)),
    AUDIO("audio", listOf(AddToLibraryAction, CopyBlockAction)),
    VIDEO("video", listOf(AddToLibraryAction, CopyBlockAction)),
    ATTACHMENT_IN_NOTE("attachment", listOf(AddToLibraryAction, CopyBlockAction)),
    BOOKMARK(BlockType.BOOKMARK.type, listOf(CopyBlockAction)),
    CALLOUT(BlockType.CALLOUT.type, listOf(CopyBlockAction)),
    CODE_BLOCK(BlockType.CODE_BLOCK.type, listOf(CopyBlockAction)),
    UNKNOWN("", emptyList())
}
