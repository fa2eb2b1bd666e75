/*
 * Receives the outcome of each SendMessageSource run. It only logs a success line for each emitted
 * item and does nothing on subscription, errors or completion.
 */
package com.obnevio.websocket.realtimeservice

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * RealTimeWebSocketService send msg to server 的 Observer
 */

internal class SendMessageObserver : Observer<String> {
    override fun onSubscribe(d: Disposable) {

    }

    override fun onNext(value: String) {
        telmeRoDebug {
            "RealTimeWebSocketService sendMessageToServer Success"
        }
    }

    override fun onError(e: Throwable) {

    }

    override fun onComplete() {

    }
}
