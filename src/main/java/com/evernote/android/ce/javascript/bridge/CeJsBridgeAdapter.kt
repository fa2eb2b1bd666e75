/*
 * Sends editor commands into the web editor through JsEventBridge and turns the matching
 * acknowledgement into a Single. It exposes filtered streams of the bridge's incoming messages and
 * loads the editor page when its lifecycle owner is created. Helpers such as ExecCommandDispatcher
 * and WebUrlFunction receive this adapter and reach its collaborators through the internal
 * properties. Only the page-load subscription is owned here, and it is disposed on destroy.
 */
package com.evernote.android.ce.javascript.bridge

import android.webkit.WebView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.bridge.BridgeCommandBase
import app.bridge.BridgeTemplate
import app.bridge.EventTemplate
import app.buildinfo.BuildChannel
import app.ce.CeContentLoader
import com.evernote.android.ce.webview.CeWebView
import io.reactivex.rxkotlin.plusAssign
import editor.EditorManager
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

class CeJsBridgeAdapter(
    private val ceJsBridge: JsEventBridge,
    private val javascriptScheduler: Scheduler,
    private val downloadLatestCeResolver: CeContentLoader,
    private val editorManager: EditorManager,
    private val infoProvider: EditorUrlBuilder,
    private val releaseType: BuildChannel,
    internal val webView: CeWebView
) : LifecycleObserver {

    // What the helpers of this adapter reach it for.
    internal val bridge: JsEventBridge
        get() = ceJsBridge

    internal val editor: EditorManager
        get() = editorManager

    internal val editorUrlBuilder: EditorUrlBuilder
        get() = infoProvider

    internal val webUrlRepository: CeContentLoader
        get() = downloadLatestCeResolver

    private val disposables: CompositeDisposable = CompositeDisposable()

    /**
     * The reply stream is subscribed on the JavaScript scheduler, and the command goes out from
     * doOnSubscribe. It is therefore sent only once something subscribes, and again for each new
     * subscriber. The Single succeeds with the first VoidMessage that CommandTypePredicate accepts
     * and has no timeout, so it keeps waiting while no match arrives.
     */
    fun sendCommand(command: EventTemplate, text: String?): Single<BridgeMessage.ValueMessage.VoidMessage> {
        val eventTemplate = BridgeCommandBase.create(command, text, infoProvider.editorType)

        return ceJsBridge.observeIncomingEvents()
            .subscribeOn(javascriptScheduler)
            .doOnSubscribe(ExecCommandDispatcher(this, eventTemplate))
            .ofType(BridgeMessage.ValueMessage.VoidMessage::class.java)
            .filter(CommandTypePredicate(eventTemplate))
            .firstOrError()
            .doOnSuccess(CommandExecutedLogger(eventTemplate))
            .doOnError(CommandFailureLogger<Unit>(eventTemplate))
    }

    /**
     * Same flow as sendCommand, but with a BridgeTemplate and arbitrary arguments; only the error
     * logger differs.
     */
    fun sendCommandWithArgument(command: BridgeTemplate, arguments: Any?): Single<BridgeMessage.ValueMessage.VoidMessage> {
        val eventTemplate = BridgeCommandBase.create(command, arguments, infoProvider.editorType)

        return ceJsBridge.observeIncomingEvents()
            .subscribeOn(javascriptScheduler)
            .doOnSubscribe(ExecCommandDispatcher(this, eventTemplate))
            .ofType(BridgeMessage.ValueMessage.VoidMessage::class.java)
            .filter(CommandTypePredicate(eventTemplate))
            .firstOrError()
            .doOnSuccess(CommandExecutedLogger(eventTemplate))
            .doOnError(CommandErrorLogger<Unit>(eventTemplate))
    }

    /**
     * The relay is hot, so only messages pushed after subscribing arrive, on the thread that
     * pushed them; subscribeOn moves just the subscription.
     */
    fun observeNotifications(): Observable<BridgeMessage.EventRequest> {
        return ceJsBridge.observeIncomingEvents()
            .ofType(BridgeMessage.EventRequest::class.java)
            .subscribeOn(javascriptScheduler)
    }

    fun observeEvents(): Observable<BridgeMessage.NotificationRequest> {
        return ceJsBridge.observeIncomingEvents()
            .ofType(BridgeMessage.NotificationRequest::class.java)
            .subscribeOn(javascriptScheduler)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    internal fun onCreate() {
        webView.settings.allowFileAccess = true
        webView.loadData("", "text/html", null)

        if (releaseType.isInternalBuild) {
            WebView.setWebContentsDebuggingEnabled(true)
        }

        // The seed value goes through WebUrlFunction and then through WebViewUrlMapper on the main
        // thread, where WebView must be used. Errors are logged and then dropped by the empty
        // error handler, which keeps RxJava from raising OnErrorNotImplementedException.
        disposables += Single.just(false)
            .flatMap(WebUrlFunction(this))
            .doOnError(ErrorLogger)
            .observeOn(AndroidSchedulers.mainThread())
            .flatMapCompletable(WebViewUrlMapper(this))
            .subscribe({}, {})
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    internal fun onDestroy() {
        // Cancels the page-load chain if it is still running; Singles from sendCommand belong to
        // their subscribers and are not touched.
        disposables.dispose()
    }
}
