package com.evernote.android.ce.event

/** The user copied a block's bookmark (link to the block) from the editor's block menu. */
class BookmarkEvent : CeEvent()
