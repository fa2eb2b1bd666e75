package com.evernote.android.ce.event

/** The user cut a selection or block in the editor. */
class CutEvent : CeEvent()
