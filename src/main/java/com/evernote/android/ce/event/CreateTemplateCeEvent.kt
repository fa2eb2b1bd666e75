package com.evernote.android.ce.event

/**
 * The editor's "createtemplate" message: the app asks the editor to turn the note into a template
 * (CeJavascriptCommand.CommandType.CREATE_TEMPLATE takes its message id from this class).
 */
class CreateTemplateCeEvent : CeEvent()
