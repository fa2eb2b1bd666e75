/*
 * Event templates, each named by passing its response class to messageId. BridgeCommandBase.create
 * turns any of them into an ExecCommand, which calls EN.execCommand with that name.
 */
package app.bridge

import com.evernote.android.ce.event.ActionNotificationResponse
import com.evernote.android.ce.event.ConfirmAlertResponse
import com.evernote.android.ce.event.FormDialogResponse
import com.evernote.android.ce.event.OptionsPopupResponse
import com.evernote.android.ce.event.messageId

sealed class EventTemplate(name: String) : CommandTemplate<ExecCommand>(name) {
    object OptionsPopupTemplate : EventTemplate(messageId(OptionsPopupResponse::class.java))
    object FormDialogTemplate : EventTemplate(messageId(FormDialogResponse::class.java))
    object ActionNotificationTemplate : EventTemplate(messageId(ActionNotificationResponse::class.java))
    object ConfirmAlertTemplate : EventTemplate(messageId(ConfirmAlertResponse::class.java))
}
