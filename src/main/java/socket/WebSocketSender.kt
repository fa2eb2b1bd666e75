package socket

/**
 * Something that can send a text frame to the push server over the open web socket.
 */
interface WebSocketSender {
    fun sendMessageToServer(string: String)
}
