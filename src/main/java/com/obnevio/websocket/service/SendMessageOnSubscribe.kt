/*
 * Sends a fixed string over the service's websocket when an observable is subscribed, or triggers
 * a reconnect instead if no socket exists.
 */
package com.obnevio.websocket.service

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class SendMessageOnSubscribe internal constructor(
    private val webSocketService: WebSocketService,
    private val string: String
) : ObservableOnSubscribe<String> {
    override fun subscribe(emitter: ObservableEmitter<String>) {
        // Without a socket the string is neither sent nor queued, and the subscriber gets only
        // completion.
        if (WebSocketService.getWebSocket(webSocketService) == null) {
            WebSocketService.reconnect(webSocketService)
        } else {
            WebSocketService.getWebSocket(webSocketService)!!.send(this.string)
            emitter.onNext("sendMsgToServerObservable Start: $string")
        }
        emitter.onComplete()
    }
}
