/*
 * Builds the template gallery's screen state from two RxJava streams: messages from the web
 * editor's JavaScript bridge and the URL of the page to show. Bridge requests arrive as
 * HandleJsRequest actions and become CeAction values, or only trigger analytics and yield nothing.
 * combineLatest pairs each action with the latest WebViewUrl into the TemplateGalleryState given
 * to bindState. The URL stream starts as Blank and, on internal builds using the download-latest
 * editor source, waits for the content loader before switching to the local editor file.
 * createEditorSetup separately builds the TalroLinSetup from the shared NoteData and account, and
 * the editor-side EditorType is imported as CeSource to keep it apart from app.editor2.EditorType.
 */
package com.evernote.ui.templates.gallery

import android.annotation.SuppressLint
import android.net.Uri
import android.text.TextUtils
import app.buildinfo.BuildChannel
import app.ce.CeContentLoader
import com.evernote.AppPreferences
import com.evernote.android.arch.mvvm.ObservableViewModel
import com.evernote.android.ce.binding.CeApp
import com.evernote.android.ce.event.ActionNotificationRequest
import com.evernote.android.ce.event.ActivateAppCeEvent
import com.evernote.android.ce.event.ApplyPersonalTemplateEvent
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.CeNotification
import com.evernote.android.ce.event.CeOpenLinkParser
import com.evernote.android.ce.event.CloseSuperTemplateEvent
import com.evernote.android.ce.event.ConfirmAlertRequest
import com.evernote.android.ce.event.DeleteTemplateConfirmAlertEvent
import com.evernote.android.ce.event.FormDialogRequest
import com.evernote.android.ce.event.OptionsPopupRequest
import com.evernote.android.ce.event.SuperTemplateAnalytic
import com.evernote.android.ce.event.SuperTemplatePayWallEvent
import com.evernote.android.ce.event.UpdateTemplateFormDialogEvent
import com.evernote.android.ce.javascript.bridge.BridgeMessage
import com.evernote.android.ce.javascript.initializers.TalroLinSetup
import com.evernote.android.ce.javascript.initializers.NoteData
import com.evernote.client.BaseAccount
import com.evernote.client.tracker.Tracker
import com.evernote.util.AppComponents
import editor.EditorType as CeSource
import editor.EditorManager
import app.talrolin.TalroLinSetupFactory
import feature.TemplateFeature
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import logging.Logger2
import org.json.JSONObject
import rx.mapNotNull
import app.editor2.EditorType

@SuppressLint("StaticFieldLeak")
class TemplateGalleryViewModel(
    private val openLinkParser: CeOpenLinkParser,
    private val releaseType: BuildChannel,
    private val downloadLatestCeResolver: CeContentLoader,
    templateGalleryPrefProvider: TemplateGalleryConstants,
    private val editorManager: EditorManager,
    private val templateFeature: TemplateFeature,
    private var account: BaseAccount,
    private val noteData: NoteData
) : ObservableViewModel<TemplateGalleryState, TemplateGalleryAction>() {

    override fun setUpStreams() {
        // Event requests are mapped by their kind through toCeAction and notifications through
        // handleNotification, and both can return null for messages that only log or track. Any
        // other bridge message kind becomes NoCeActions.
        val ceEvents = uiEvents()
            .ofType(TemplateGalleryAction.HandleJsRequest::class.java)
            .mapNotNull { action ->
                when (val message = action.event) {
                    is BridgeMessage.EventRequest -> message.kind.toCeAction()
                    is BridgeMessage.NotificationRequest -> handleNotification(message.kind, message.data)
                    else -> TemplateGalleryState.CeAction.NoCeActions
                }
            }
        // Every action is followed by NoCeActions.
        val event = ceEvents
            .flatMap {
                // The trailing reset matters because combineLatest pairs the last event again with
                // every new URL; without it, a later URL change would deliver a dialog or link
                // that was already handled a second time.
                if (it !is TemplateGalleryState.CeAction.NoCeActions) {
                    Observable.just<TemplateGalleryState.CeAction>(it, TemplateGalleryState.CeAction.NoCeActions)
                } else {
                    Observable.just<TemplateGalleryState.CeAction>(it)
                }
            }
            .startWith(TemplateGalleryState.CeAction.NoCeActions)
            .doOnError { Logger2.instance.logIfLoggable(6, null, it, null) }

        // The editor file URL is read once when the streams are set up, so a later change of the
        // current editor does not reach this stream.
        val webViewUrl = editorManager.currentEditor.fileUrl
        // isUsingWebUrlSource evaluates its condition when it is called here, so the build channel
        // and editor source are checked once per setUpStreams rather than per subscription.
        val urlEvents = isUsingWebUrlSource()
            .flatMap { isWebUrlConfigured ->
                if (isWebUrlConfigured) {
                    // The loaded content is not put into the state. Once the loader yields, and
                    // also if it fails, the state gets the same local file URL, so the download
                    // only delays when the page appears.
                    downloadLatestCeResolver.loadCeContent()
                        .toObservable()
                        .map<TemplateGalleryState.WebViewUrl> {
                            TemplateGalleryState.WebViewUrl.LocalWebView(webViewUrl)
                        }
                        .onErrorReturnItem(TemplateGalleryState.WebViewUrl.LocalWebView(webViewUrl))
                } else {
                    // Every other configuration shows the local file at once, right after the
                    // initial Blank.
                    Observable.just<TemplateGalleryState.WebViewUrl>(
                        TemplateGalleryState
                            .WebViewUrl
                            .LocalWebView(webViewUrl)
                    )
                }
            }
            .startWith(TemplateGalleryState.WebViewUrl.Blank)

        // combineLatest emits only after both streams have a value, and the startWith items make
        // the first state (NoCeActions, Blank) appear at once. An error in either stream ends the
        // combined stream, because doOnError above only logs it.
        Observable.combineLatest(
            event,
            urlEvents,
            BiFunction { ceEvent: TemplateGalleryState.CeAction, webVewUrl: TemplateGalleryState.WebViewUrl ->
                TemplateGalleryState(
                    ceEvent,
                    webVewUrl
                )
            })
            .also { bindState(it) }
    }

    /**
     * Update-form and delete-confirm events are rebuilt as plain FormDialogRequest and
     * ConfirmAlertRequest, so the screen handles them through the same DialogRequest and
     * ConfirmAlert actions. Analytics and unrecognised events return null and produce no CeAction.
     */
    private fun CeEvent.toCeAction(): TemplateGalleryState.CeAction? = when (this) {
        is OptionsPopupRequest -> TemplateGalleryState.CeAction.OptionsPopup(this)
        is ActivateAppCeEvent -> TemplateGalleryState.CeAction.ActivateApp(this)
        is FormDialogRequest -> TemplateGalleryState.CeAction.DialogRequest(this)
        is ActionNotificationRequest -> TemplateGalleryState.CeAction.NotificationRequest(this)
        is ConfirmAlertRequest -> TemplateGalleryState.CeAction.ConfirmAlert(this)
        is CloseSuperTemplateEvent -> TemplateGalleryState.CeAction.CloseSuperTemplate(this)
        is SuperTemplatePayWallEvent -> TemplateGalleryState.CeAction.SuperTemplatePayWall(this)
        is UpdateTemplateFormDialogEvent -> TemplateGalleryState.CeAction.DialogRequest(
            FormDialogRequest(
                isModal,
                titleText,
                titleIcon,
                formElements,
                submitText,
                cancelText,
                correlationId,
                version
            )
        )
        is SuperTemplateAnalytic -> {
            // Analytics events are tracked only when they carry a non-empty category.
            if (!TextUtils.isEmpty(category)) {
                Tracker.trackEvent(category, action, label, null)
            }
            null
        }
        is DeleteTemplateConfirmAlertEvent -> TemplateGalleryState.CeAction.ConfirmAlert(
            ConfirmAlertRequest(
                correlationId,
                titleText,
                bodyText,
                confirmText,
                confirmType,
                cancelText
            )
        )
        is ApplyPersonalTemplateEvent -> TemplateGalleryState.CeAction.ApplyPersonalTemplate(this)
        else -> {
            // An unrecognised event is logged only when Logger2 reports it loggable, and is then
            // dropped.
            if (Logger2.instance.isLoggable(3, null)) {
                Logger2.instance.log(3, null, null, "Unhandled CeEvent :: $this")
            }
            null
        }
    }

    /**
     * Maps a CE notification to the action to run, or null when no action is needed.
     */
    private fun handleNotification(
        notification: CeNotification,
        payload: String
    ): TemplateGalleryState.CeAction? {
        // Any throwable, such as a JSONException from a payload that is not valid JSON or a
        // failure while parsing a link, is logged and turned into null, so one bad message does
        // not end the event stream.
        try {
            return when (notification) {
                // normalizeScheme lower-cases the scheme, so an href written with an HTTPS scheme
                // reaches the screen with https.
                CeNotification.OPEN_LINK -> TemplateGalleryState.CeAction.OpenLink(
                    Uri.parse(openLinkParser.parse(payload)?.href).normalizeScheme()
                )
                CeNotification.TEMPLATE_ANALYTICS -> {
                    val json = JSONObject(payload)
                    val category: String
                    val action: String
                    val label: String
                    if (json.has("info")) {
                        category = json.optString("category")
                        action = json.optString("action")
                        label = json.optString("label")
                    } else {
                        category = json.optString("category")
                        action = json.optString("action")
                        label = json.optString("label")
                    }

                    // optString returns an empty string for a missing key. A payload holding only
                    // a category "c" is therefore tracked as ("c", "", " "), with a single space
                    // as the label, and a payload with no category is not tracked.
                    if (!TextUtils.isEmpty(category))
                        Tracker.trackEvent(
                            category,
                            if (TextUtils.isEmpty(action)) "" else action,
                            if (TextUtils.isEmpty(label)) " " else label,
                            null
                        )
                    // Analytics notifications never produce an action.
                    null
                }
                // The raw payload string is handed on unparsed.
                CeNotification.APPLY_SUPER_TEMPLATE -> TemplateGalleryState.CeAction.ApplySuperTemplate(payload)
                else -> {
                    // Other notification kinds are logged, when Logger2 allows it, and produce no
                    // action.
                    if (Logger2.instance.isLoggable(3, null)) {
                        Logger2.instance.log(
                            3,
                            null, null,
                            "Unhandled message - $notification" +
                                    ", please implement handler if you would like to handle this"
                        )
                    }
                    null
                }
            }
        } catch (throwable: Throwable) {
            Logger2.instance.logIfLoggable(6, null, throwable, null)
            return null
        }
    }

    /**
     * When the account manager's current account reports that its info needs a refresh, that
     * refresh is requested first. That account is then passed to the factory with the note guid,
     * notebook guid and new-note flag from NoteData, while the shard id comes from the account
     * given to the constructor. The Supernote flag is set only for a SUPERNOTE template type, and
     * the CE debug preference is read at call time.
     */
    fun createEditorSetup(isHTMLOnboardPromo: Boolean, templateType: EditorType): TalroLinSetup {
        val accountManager = AppComponents.accountManager()
        val refreshAccount = accountManager.account
        if (refreshAccount.info().isRefreshNeeded()) {
            refreshAccount.refresh()
        }
        return TalroLinSetupFactory.createSetup(
            false,
            false,
            false,
            AppPreferences.Test.CE_DEBUG.value,
            refreshAccount,
            noteData.guid,
            noteData.notebookGuid,
            noteData.isNewNote,
            account.info().shardId,
            null,
            false,
            "",
            false,
            isHTMLOnboardPromo,
            null,
            null,
            null,
            CeApp.TEMPLATE_MANAGER,
            templateType == EditorType.SUPERNOTE,
            false,
            null,
            "",
            "",
            false
        )
    }

    /**
     * Emits whether the latest CE has to be downloaded before the template web view is loaded.
     */
    private fun isUsingWebUrlSource() = Observable.just(
        editorManager.currentEditor == CeSource.CE_UNO_DOWNLOAD_LATEST &&
            releaseType.isInternalBuild
    )

    /** A gallery page served from the web: the URL its HTML is fetched from. */
    data class ServerHtmlRequest(val url: String)
}
