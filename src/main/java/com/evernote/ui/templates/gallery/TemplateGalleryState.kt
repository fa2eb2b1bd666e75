/*
 * Models the gallery screen's state as two independent parts: an optional pending editor request
 * and an optional web view source. Each part is a sealed hierarchy, so a when expression over it
 * can cover every case without an else branch. Both fields can also be null, which is separate
 * from the NoCeActions and Blank cases.
 */
package com.evernote.ui.templates.gallery

import android.net.Uri
import com.evernote.android.ce.event.ActionNotificationRequest
import com.evernote.android.ce.event.ActivateAppCeEvent
import com.evernote.android.ce.event.ApplyPersonalTemplateEvent
import com.evernote.android.ce.event.CloseSuperTemplateEvent
import com.evernote.android.ce.event.ConfirmAlertRequest
import com.evernote.android.ce.event.FormDialogRequest
import com.evernote.android.ce.event.OptionsPopupRequest
import com.evernote.android.ce.event.SuperTemplatePayWallEvent

data class TemplateGalleryState(
    val ceAction: CeAction?,
    val webViewUrl: WebViewUrl?
) {
    /**
     * One case per editor request the screen handles. NoCeActions means no request is pending.
     */
    sealed class CeAction {
        data class NotificationRequest(val notificationRequest: ActionNotificationRequest) : CeAction()
        data class ApplyPersonalTemplate(val applyPersonalTemplateEvent: ApplyPersonalTemplateEvent) : CeAction()
        data class OptionsPopup(val optionsPopupRequest: OptionsPopupRequest) : CeAction()
        data class ConfirmAlert(val confirmAlertRequest: ConfirmAlertRequest) : CeAction()
        data class DialogRequest(val formDialogRequest: FormDialogRequest) : CeAction()
        /**
         * This carries the template payload as a raw string rather than as a parsed event object.
         */
        data class ApplySuperTemplate(val templateData: String) : CeAction()
        /**
         * The link may be null, so handlers must cope with a request that has no URI.
         */
        data class OpenLink(val uri: Uri?) : CeAction()
        data class CloseSuperTemplate(val closeSuperTemplateEvent: CloseSuperTemplateEvent) : CeAction()
        data class SuperTemplatePayWall(val payWallEvent: SuperTemplatePayWallEvent) : CeAction()
        data class ActivateApp(val app: ActivateAppCeEvent) : CeAction()
        object NoCeActions : CeAction()
    }

    /**
     * Describes where the web view loads from: a local URL, a URL paired with HTML fetched from
     * the server, or nothing at all.
     */
    sealed class WebViewUrl {
        data class LocalWebView(val url: String) : WebViewUrl()
        /**
         * The html field can be null, so a server entry does not guarantee that markup is present.
         */
        data class WebViewFromServer(val url: String, val html: String?) : WebViewUrl()
        object Blank : WebViewUrl()
    }
}
