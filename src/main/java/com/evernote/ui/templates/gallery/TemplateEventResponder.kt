/*
 * Sends template-related messages to CE through the JS bridge, each method returning the bridge's
 * Single to its caller. Confirm-alert and form-dialog responses are sent as template resolve
 * commands when the editor is SUPERNOTE, and as event commands otherwise, both serialised by the
 * event parser. The account tier is sent as a string literal escaped by hand.
 */
package com.evernote.ui.templates.gallery

import tier.AccountTier
import io.reactivex.Single
import com.evernote.android.ce.binding.ConfirmAlertResult
import com.evernote.android.ce.event.CeJavascriptEventParser
import com.evernote.android.ce.event.ConfirmAlertResponse
import com.evernote.android.ce.event.FormDialogResponse
import com.evernote.android.ce.javascript.bridge.BridgeMessage
import com.evernote.android.ce.javascript.bridge.CeJsBridgeAdapter
import app.editor2.EditorType
import app.bridge.ApplyTemplatesFinishedArgument
import app.bridge.BridgeTemplate
import app.bridge.EventTemplate

/**
 * use this class to send messages to CE
 */
class TemplateEventResponder(private val bridge: CeJsBridgeAdapter, private val eventParser: CeJavascriptEventParser) {

    fun sendPayload(payload: ApplyTemplatesFinishedArgument): Single<BridgeMessage.ValueMessage.VoidMessage> {
        // The apply outcome is the argument of the apply-templates-finished command. The payload
        // is passed as is, with no serialisation here.
        return bridge.sendCommandWithArgument(BridgeTemplate.ApplyTemplatesFinishedCommand, payload)
    }

    fun sendQuotedString(tierType: AccountTier): Single<BridgeMessage.ValueMessage.VoidMessage> {
        val tierString = tierType.toStringValue()
        // An empty tier string is sent as two single quotes rather than as an empty double-quoted
        // literal.
        val quoted = if (tierString.isEmpty()) {
            "''"
        } else {
            "\"" + StringBuilder(tierString.length).also {
                for (i in 0 until tierString.length) {
                    when (val c = tierString[i]) {
                        '\"', '\\', '/' -> {
                            it.append('\\').append(c)
                        }
                        '\b' -> {
                            it.append("\\b")
                        }
                        '\u000C' -> {
                            it.append("\\f")
                        }
                        '\n' -> {
                            it.append("\\n")
                        }
                        '\r' -> {
                            it.append("\\r")
                        }
                        '\t' -> {
                            it.append("\\t")
                        }
                        else -> {
                            if (c.code > 31) {
                                it.append(c)
                            } else {
                                it.append(
                                    java.lang.String.format("\\u%04x", c.code)
                                )
                            }
                        }
                    }
                }
            } + "\""
        }
        return bridge.sendCommandWithArgument(BridgeTemplate.UpdateAccountTypeCommand, quoted)
    }

    fun sendConfirmAlert(
        message: String,
        result: ConfirmAlertResult,
        templateType: EditorType
    ): Single<BridgeMessage.ValueMessage.VoidMessage> {
        // SUPERNOTE editors get the response as the argument of the delete-template resolve
        // command. Other editors get it as a confirm-alert event.
        return if (templateType == EditorType.SUPERNOTE) {
            bridge.sendCommandWithArgument(
                BridgeTemplate.ResolveDeleteTemplateCommand,
                eventParser.toMessage(ConfirmAlertResponse(message, result))
            )
        } else {
            bridge.sendCommand(
                EventTemplate.ConfirmAlertTemplate,
                eventParser.toMessage(ConfirmAlertResponse(message, result))
            )
        }
    }

    fun sendFormDialog(formDialogResponse: FormDialogResponse, templateType: EditorType): Single<BridgeMessage.ValueMessage.VoidMessage> {
        // Same split as sendConfirmAlert, using the update-template resolve command for SUPERNOTE
        // and the form-dialog event for other editors.
        return if (templateType == EditorType.SUPERNOTE) {
            bridge.sendCommandWithArgument(BridgeTemplate.ResolveUpdateTemplateCommand, eventParser.toMessage(formDialogResponse))
        } else {
            bridge.sendCommand(
                EventTemplate.FormDialogTemplate,
                eventParser.toMessage(formDialogResponse)
            )
        }
    }
}
