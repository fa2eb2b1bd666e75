package com.evernote.android.ce.event

/** The user tapped a task block in the editor; guid is the task's. */
data class OpenTaskEvent(val guid: String? = null) : CeEvent()
