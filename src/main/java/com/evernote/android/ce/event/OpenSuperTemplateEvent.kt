package com.evernote.android.ce.event

/** The editor asks the app to open the super-template gallery. */
class OpenSuperTemplateEvent : CeEvent()
