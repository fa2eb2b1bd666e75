package app.drasanex;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import com.evernote.thrift.transport.TTransport;
import com.evernote.thrift.transport.TTransportException;

import java.io.ByteArrayOutputStream;

import logging.Logger2;

/**
 * Transport that hands serialized Thrift data to the WebView running the Comm Engine client javascript.
 */
public class WebViewTransport extends TTransport {
    //region Fields
    protected static final Logger2 logger = Logger2.forClass(WebViewTransport.class);
    private WebView webView;
    private ByteArrayOutputStream pendingMessage;
    /**
     * Bound to the main looper so flushes from other threads can be reposted onto the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    //endregion
    //region Constructor
    public WebViewTransport(WebView webView) {
        this.webView = webView;
        pendingMessage = new ByteArrayOutputStream();
    }
    //endregion
    //region Public Methods

    /**
     * Reading is not supported; always returns 0.
     * @param bytes array of data to read into
     * @param offset index in buf where the data will be written
     * @param length maximum amount to read
     */
    @Override
    public int read(byte[] bytes, int offset, int length) throws TTransportException {
        return 0;
    }

    /**
     * Sends the pending serialized Thrift data to the Javascript client as a base-64 block of text
     * and clears the pending buffer.
     */
    @Override
    public void flush() {
        //ensure that webviews are only ever accessed on the UI thread
        if (Looper.getMainLooper() != Looper.myLooper()) {
            logger.debug("flush - called on non-UI thread, dispatching call onto the UI thread", null);
            // Reposting defers the send; writes made before the posted flush runs are added to the
            // same buffer and go out together.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    flush();
                }
            });
            return;
        }

        if (webView == null) {
            logger.error("flush - mWebView is null; aborting!", null);
            return;
        }

        // An empty buffer is not sent, so the client never gets an empty payload.
        if (pendingMessage.size() == 0) {
            logger.warn("flush - mPendingMessage is empty; aborting flush!", null);
            return;
        }

        //this string value must be exactly as in the Comm Engine client
        StringBuffer message = new StringBuffer("javascript:");
        // NO_WRAP keeps the base-64 on one line, since a line break would break the javascript
        // string literal.
        byte[] data;
        synchronized (this) {
            data = pendingMessage.toByteArray();
            pendingMessage = new ByteArrayOutputStream();
        }
        message.append("handleFromNative").append("(\"").append(Base64.encodeToString(data, Base64.NO_WRAP)).append("\")");
        logger.debug("flush - writing to js:" + message.toString(), null);
        long t1=System.currentTimeMillis();
        webView.loadUrl(message.toString());
        long t2=System.currentTimeMillis();
        logger.debug("flush - handleFromNative took ms: "+(t2-t1),null);
        // A new buffer is swapped in when the payload is taken, so the next message starts empty;
        // any early return above leaves buffered bytes for a later flush.
    }

    /**
     * Writes data to the buffer.
     * @param array byte buffer data
     * @param offset offset in the byte buffer data
     * @param lengthToWrite the length to be written
     */
    @Override
    public void write(byte[] array, int offset, int lengthToWrite) throws TTransportException {
        // Writes only buffer; nothing reaches the WebView until flush.
        synchronized (this) {
            pendingMessage.write(array, offset, lengthToWrite);
        }
    }

    @Override
    public void a() {

    }

    //endregion
}
