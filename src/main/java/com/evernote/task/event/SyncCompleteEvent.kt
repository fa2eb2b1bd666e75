package com.evernote.task.event

/**
 * RxBus event posted when a task sync run ends; success tells whether it went through.
 */
data class SyncCompleteEvent(val success: Boolean)
