/*
 * Performs one WebSocket send when subscribed. If the service has a socket, it sends the bytes and
 * emits one descriptive string; otherwise it emits nothing. Completion is signalled either way.
 */
package com.obnevio.websocket.realtimeservice

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import okio.ByteString

/**
 * RealTimeWebSocketService send msg to server 的 Source
 */
internal class SendMessageSource(private val service: RealTimeWebSocketService,
                                 private val message: ByteString) : ObservableOnSubscribe<String> {
    override fun subscribe(emitter: ObservableEmitter<String>) {
        if (service.webSocket != null) {
            service.webSocket!!.send(message)
            emitter.onNext("sendMsgToServerObservable Start: $message")
        }
        emitter.onComplete()
    }
}
