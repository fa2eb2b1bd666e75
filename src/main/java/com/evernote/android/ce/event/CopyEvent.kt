package com.evernote.android.ce.event

/** The user copied a selection or block in the editor. */
class CopyEvent : CeEvent()
