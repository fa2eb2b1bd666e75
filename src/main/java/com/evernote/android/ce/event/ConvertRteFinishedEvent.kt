package com.evernote.android.ce.event

/** Converting a rich-text note for the editor ended; code is a ConvertRteResult code (101 success, 102 failed). */
data class ConvertRteFinishedEvent(val code: Int) : CeEvent()
