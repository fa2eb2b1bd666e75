/*
 * Adapts one WebView evaluateJavascript call to a Completable for CeJsBridge.
 */
package com.evernote.android.ce.javascript.bridge

import android.webkit.ValueCallback
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe
import logging.logi

internal class JsEvaluator(private val bridge: CeJsBridge, private val script: String?) : CompletableOnSubscribe {
    private class JsEvaluationCallback(private val emitter: CompletableEmitter) : ValueCallback<String> {
        /**
         * Completes on any result, even null; the script's return value is ignored.
         */
        override fun onReceiveValue(s: String?) {
            emitter.onComplete()
        }
    }

    override fun subscribe(emitter: CompletableEmitter) {
        // Exceptions thrown by the call become Completable errors, and the log line runs only if
        // the call returned.
        try {
            bridge.webView.evaluateJavascript(bridge.wrapScript(script), JsEvaluationCallback(emitter))
            logi { "evalutation called - $script" }
        } catch (e: Exception) {
            emitter.onError(e)
        }
    }
}
