/*
 * Evaluates scripts in the editor WebView in a fixed order: the first Initialize script runs, and
 * Command scripts wait until it completes. Each script is wrapped in try/catch and evaluated on
 * the main thread.
 */
package com.evernote.android.ce.javascript.bridge

import com.evernote.android.ce.webview.CeWebView
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.subjects.UnicastSubject
import logging.loge

class CeJsBridge(internal val webView: CeWebView) : Consumer<BridgeRequest> {
    /**
     * Initialized before the init block, which subscribes to it during construction.
     */
    private val consumerRelay = PublishRelay.create<BridgeRequest>()

    override fun accept(request: BridgeRequest) = consumerRelay.accept(request)

    init {
        // Commands are only evaluated once the first initialize request has been evaluated
        val commands = UnicastSubject.create<BridgeRequest.Command>()
        // UnicastSubject holds commands that arrive early until its one subscriber attaches.
        consumerRelay.ofType(BridgeRequest.Command::class.java).subscribe(commands)
        // take(1) ignores every later Initialize request.
        consumerRelay.ofType(BridgeRequest.Initialize::class.java)
                .take(1)
                .flatMapCompletable { initialize -> evaluateScript(initialize.initRequest) }
                .andThen(
                        commands
                                .flatMapCompletable { evaluateScript(it.command.getScript()) }
                                .doOnError(ErrorLogger)
                )
                .subscribe()
    }

    private object ErrorLogger : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            loge(t)
        }
    }

    /**
     * The cleanup runs on the whole wrapped text, and a null script appears as the text null.
     */
    internal fun wrapScript(script: String?): String = "try{$script}catch(ex){console.error(ex);};"
            .replace(Regex("[\u2029\u200B\u200C\u200D\uFEFF]"), "")
            .replace("\u2028", "\\n")

    /**
     * WebView calls must happen on the main thread.
     */
    private fun evaluateScript(script: String?): Completable =
            Completable.create(JsEvaluator(this, script))
                    .subscribeOn(AndroidSchedulers.mainThread())
}
