package com.evernote.android.ce.event

/** The editor created a task block: its guid, title and due time stamp (ms). */
data class CreateTaskSuccessEvent(
    val guid: String,
    val title: String,
    val timeStamp: Long
) : CeEvent()
