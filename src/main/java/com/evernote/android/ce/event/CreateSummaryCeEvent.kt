package com.evernote.android.ce.event

/**
 * The editor's "createsummary" message: the app asks the editor for a summary of the note
 * (CeJavascriptCommand.CommandType.CREATE_SUMMARY takes its message id from this class).
 */
class CreateSummaryCeEvent : CeEvent()
