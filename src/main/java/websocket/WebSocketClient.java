package websocket;

import java.net.URI;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okio.ByteString;

/**
 * One web socket connection (over OkHttp) that reports to a {@link WebSocketListener}. OkHttp
 * keeps the connection alive with its own ping frames (every 30 seconds).
 */
public class WebSocketClient {

    private static final OkHttpClient HTTP = new OkHttpClient.Builder()
            .pingInterval(30, TimeUnit.SECONDS)
            .build();

    private volatile WebSocket socket;
    private volatile boolean connected;

    /** Opens a connection to the uri; the listener hears onOpen, messages and onClose. */
    public synchronized void connect(URI uri, final WebSocketListener listener) {
        disconnect();
        Request request = new Request.Builder().url(uri.toString()).build();
        socket = HTTP.newWebSocket(request, new okhttp3.WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                connected = true;
                listener.onOpen();
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                listener.onTextMessage(text);
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                listener.onBinaryMessage(bytes.toByteArray());
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(1000, null);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                synchronized (WebSocketClient.this) {
                    if (socket != null && socket != webSocket) {
                        return;
                    }
                    connected = false;
                }
                listener.onClose(code == 1000 ? WebSocketListener.CloseCode.NORMAL : WebSocketListener.CloseCode.PROTOCOL_ERROR, reason);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                synchronized (WebSocketClient.this) {
                    if (socket != null && socket != webSocket) {
                        return;
                    }
                    connected = false;
                }
                listener.onClose(WebSocketListener.CloseCode.CONNECTION_LOST, t == null ? null : t.getMessage());
            }
        });
    }

    public boolean isConnected() {
        return connected && socket != null;
    }

    public synchronized void disconnect() {
        WebSocket current = socket;
        socket = null;
        connected = false;
        if (current != null) {
            current.close(1000, null);
        }
    }

    /** Sends one binary frame; false when there is no open connection. */
    public boolean sendBinaryMessage(byte[] payload) {
        WebSocket current = socket;
        return current != null && current.send(ByteString.of(payload));
    }

    /**
     * Keeps the connection alive: OkHttp already sends the ping frames, so this only tells whether
     * the connection is still open.
     */
    public boolean sendPing() {
        return isConnected();
    }
}
