/*
 * Registers itself as the WebView's JavaScript interface and turns calls from the page into
 * BridgeMessages on the incomingEvents relay. ExecCommand actions pushed through
 * outgoingRequestConsumer become BridgeRequest.Command values for the current CeJsBridge executor.
 * Setup runs once, when the page reports it has loaded or when a SUPERNOTE template sends ready. A
 * NoOpAction swaps the executor for a fresh one from the provider.
 */
package com.evernote.android.ce.javascript.bridge

import android.annotation.SuppressLint
import android.webkit.JavascriptInterface
import com.evernote.android.ce.event.CeJavascriptEventParser
import com.evernote.android.ce.event.CeNotification
import com.evernote.android.ce.webview.CeWebView
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.rxkotlin.plusAssign
import initializer.InitializerProvider
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Provider
import logging.logD
import logging.logE
import logging.logI
import logging.logV
import org.json.JSONObject
import app.editor2.EditorType

@SuppressLint("CheckResult")
class JsEventBridge constructor(
    private val ceJsInitializer: InitializerProvider,
    webView: CeWebView,
    private val infoProvider: EditorUrlBuilder,
    private val jsExecutorProvider: Provider<CeJsBridge>,
    private val javascriptScheduler: Scheduler,
    private val ceEventParser: CeJavascriptEventParser
) {
    private val initialized = AtomicBoolean(false)
    private val incomingEvents: PublishRelay<BridgeMessage> = PublishRelay.create<BridgeMessage>()
    private val outgoingRequests = PublishRelay.create<BridgeAction>()
    private val disposables = CompositeDisposable()
    private var jsExecutor: CeJsBridge = jsExecutorProvider.get()

    init {
        // An empty editorType falls back to the interface name noteEditor, the object the page
        // calls through.
        if (infoProvider.editorType.isEmpty()) {
            webView.addJavascriptInterface(this, "noteEditor")
        } else {
            webView.addJavascriptInterface(this, infoProvider.editorType)
        }
        subscribeOutgoingRequests()

        // This subscription is not put in disposables, so the clear() inside it does not cancel
        // the reset handler itself.
        outgoingRequests
            .ofType(BridgeAction.NoOpAction::class.java)
            .subscribe {
                logD { "Resetting CeJsBridge..." }
                // Order matters: clearing first detaches the old executor, and the new executor
                // must be assigned before resubscribing or commands would stay bound to the old
                // one.
                disposables.clear()
                jsExecutor = jsExecutorProvider.get()
                subscribeOutgoingRequests()
            }
    }

    private fun initialize() {
        // compareAndSet lets only the first caller through, and the flag is never reset, so an
        // executor reset does not rerun setup.
        if (!initialized.compareAndSet(false, true)) {
            return
        }

        logI { "setup ...." }

        // Each string the initializer emits is wrapped as BridgeRequest.Initialize on the
        // JavaScript scheduler and handed to the executor current at this moment.
        ceJsInitializer.generateInitializer()
            .observeOn(javascriptScheduler)
            .map(StringToEventMapper)
            .subscribe(jsExecutor)
    }

    private fun subscribeOutgoingRequests() {
        disposables += outgoingRequests
            .ofType(BridgeAction.ExecCommand::class.java)
            .map(CommandResultMapper)
            .subscribe(jsExecutor)
    }

    @JavascriptInterface
    fun commandEnabled(commandId: Int, enabled: Boolean) {
        logV { "command for id $commandId - enabled :: $enabled" }
        // Value callbacks go straight into the relay; a PublishRelay delivers only to current
        // subscribers, so a reply with no sendCommand waiting for it is dropped.
        incomingEvents.accept(BridgeMessage.ValueMessage.FlagMessage(commandId, enabled))
    }

    @JavascriptInterface
    fun commandExecuted(commandId: Int) {
        logV { "command executed for id $commandId" }
        incomingEvents.accept(BridgeMessage.ValueMessage.VoidMessage(commandId))
    }

    /**
     * The relay itself is the consumer, so accept() here reaches both the ExecCommand and the
     * NoOpAction subscriptions.
     */
    fun outgoingRequestConsumer(): Consumer<BridgeAction> {
        return outgoingRequests
    }

    fun observeIncomingEvents(): Observable<BridgeMessage> {
        return incomingEvents
    }

    @JavascriptInterface
    @Throws(IOException::class)
    fun handleJavascriptEvent(eventName: String, info: String): Boolean {
        logI { """handleJavascriptEvent: eventName=$eventName""" }

        // For SUPERNOTE, ready only triggers setup and returns true; it is not forwarded as a
        // notification.
        if (eventName == "ready" && infoProvider.templateType == EditorType.SUPERNOTE) {
            initialize()
            return true
        }

        var payload: String = info
        // SUPERNOTE payloads may wrap the data: {"info":"abc"} becomes abc, a payload without info
        // stays as it is, and non-JSON text is logged and passed on unchanged.
        if (infoProvider.templateType == EditorType.SUPERNOTE) {
            try {
                val jsonObject = JSONObject(payload)
                if (jsonObject.has("info")) {
                    payload = jsonObject.optString("info")
                }
            } catch (t: Throwable) {
                logE(t)
            }
        }

        var processed = false

        // A known CeNotification takes precedence; the event parser is consulted only when no
        // notification matches, and false is returned when neither accepts the event.
        val notification = CeNotification.fromEventName(eventName)
        if (notification == null) {
            logD { "Unhandled CE notification $eventName" }
        } else {
            // Sensitive notifications are logged without their payload.
            if (notification.isSensitive) {
                logD { "Received notification '$eventName'" }
            } else {
                logD { "Received notification '$eventName' with JSON payload: $payload" }
            }
            incomingEvents.accept(BridgeMessage.NotificationRequest(notification, payload))
            processed = true
        }

        if (!processed) {
            val ceEvent = ceEventParser.parse(eventName, payload)
            if (ceEvent != null) {
                incomingEvents.accept(BridgeMessage.EventRequest(ceEvent))
                processed = true
            }
        }

        return processed
    }

    @JavascriptInterface
    fun onWebViewLoaded() {
        logD { "onWebViewLoaded is called" }
        // Calls after the first do nothing, and so does a later SUPERNOTE ready.
        initialize()
    }

    @JavascriptInterface
    fun onWebViewResized() {
        logD { "on web view resized" }
    }

    @JavascriptInterface
    fun sendData(commandId: Int, data: String) {
        logV { "data returned for $commandId with value $data" }
        incomingEvents.accept(BridgeMessage.ValueMessage.StringMessage(commandId, data))
    }

    @JavascriptInterface
    @SuppressLint("CheckResult")
    fun sendState(commandId: Int, value: Boolean) {
        logV { "send state callback for id $commandId - state :: $value" }
        incomingEvents.accept(BridgeMessage.ValueMessage.BooleanMessage(commandId, value))
    }

    @JavascriptInterface
    fun setVersion(version: String) {
        // The version is only logged.
        logD { "set version called :: $version" }
    }

    private object StringToEventMapper : Function<String, BridgeRequest> {

        override fun apply(source: String): BridgeRequest {
            return BridgeRequest.Initialize(source)
        }
    }

    /**
     * Keeps only the command of an ExecCommand.
     */
    private object CommandResultMapper : Function<BridgeAction.ExecCommand, BridgeRequest> {

        override fun apply(source: BridgeAction.ExecCommand): BridgeRequest {
            return BridgeRequest.Command(source.command)
        }
    }
}
