package websocket;

/**
 * Hears what happens on a {@link WebSocketClient}'s connection.
 */
public interface WebSocketListener {

    /** Why a connection ended. */
    enum CloseCode {
        /** Closed on purpose (by either side). */
        NORMAL,
        /** The connection failed (network error, refused handshake). */
        CONNECTION_LOST,
        /** The server ended the connection with an error status. */
        PROTOCOL_ERROR
    }

    void onOpen();

    void onClose(CloseCode code, String message);

    /** A frame the client could not read as text or binary. */
    void onRawMessage(byte[] payload);

    void onPong();

    void onBinaryMessage(byte[] payload);

    void onTextMessage(String text);
}
