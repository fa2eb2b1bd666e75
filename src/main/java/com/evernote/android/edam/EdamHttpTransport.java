/*
 * Sends Thrift messages over HTTP POST using the app's shared OkHttp client. Callers first pass
 * serialized request bytes to write(), which collects them in a RequestBuffer. Then flush() posts
 * those bytes with the fixed and custom headers, checks the response, and keeps its body open.
 * read() then drains that body until the next flush() or close(). The headers map is shared by
 * every request the instance sends, and flush() resets the request buffer when it finishes,
 * whether it succeeds or fails.
 */
package com.evernote.android.edam;

import android.text.TextUtils;

import com.evernote.AppPreferences;
import com.evernote.thrift.transport.TTransport;
import com.evernote.thrift.transport.TTransportException;
import com.evernote.util.AppComponents;

import ioutil.IoUtils;
import logging.Logger2;
import net.HttpClientFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.Okio;

public class EdamHttpTransport extends TTransport {

    public static final int ZERO_VALUE = 0;
    protected static final Logger2 LOG = new Logger2(EdamHttpTransport.class.getSimpleName(), null);

    /**
     * Default request body type, unless a custom Content-Type header overrides it. Every response
     * must also match this value exactly or flush() rejects it.
     */
    protected static final MediaType CONTENT_TYPE = MediaType.get("application/x-thrift");

    /**
     * Holds the bytes written since the last flush(). They persist across retries inside one
     * flush() and are cleared only when that flush() ends.
     */
    protected final RequestBuffer requestBuffer;
    private URL url;
    /**
     * Created lazily by addHeader(), so it stays null until the first header is added. Both
     * flush() and the request body's contentType() allow for that null.
     */
    protected Map<String, String> headers;
    /**
     * Stream over the current response body that read() consumes. It is null before any successful
     * flush() and after close() or a read failure.
     */
    private InputStream responseStream;
    private ResponseBody responseBody = null;


    public EdamHttpTransport(String urlString, File cacheDir) throws TTransportException {
        try {
            url = new URL(urlString);
            // One sixty-fourth of the maximum heap goes to RequestBuffer; for example, a 256 MB
            // heap gives 4,194,304. The cast to int cannot overflow for realistic heap sizes.
            int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 64L);
            requestBuffer = new RequestBuffer(cacheDir, maxMemory);
            // Added in the constructor so that every request from this instance carries the
            // feature version, "3" or "2" depending on the test preference.
            addHeader("X-Feature-Version", AppPreferences.TestPreferences.forceReportSpacyClient.value() ? "3" : "2");
        } catch (Throwable e) {
            // Any failure here, including a malformed URL, surfaces as a transport exception, so
            // callers handle only one error type.
            throw new TTransportException(e);
        }
    }

    @Override
    public void close() {
        // Releases both the pending request bytes and the open response. Clearing responseStream
        // makes any later read() fail with "no request" instead of touching a closed body.
        IoUtils.closeQuietly(requestBuffer);
        IoUtils.closeQuietly(responseBody);
        responseBody = null;
        responseStream = null;
    }

    @Override
    public void flush() throws TTransportException {
        // Any previous response is discarded before sending, so read() can never mix bytes from
        // two calls.
        IoUtils.closeQuietly(responseBody);
        responseBody = null;
        responseStream = null;
        final long startTime = System.currentTimeMillis();
        // Counts only failures that HttpClientFactory.shouldRetry accepts. Other exceptions end
        // the loop on the first try.
        int retries = 0;

        try {
            do {
                ResponseBody body = null;
                try {
                    Request.Builder builder = new Request.Builder();
                    builder.url(url.toExternalForm());

                    // These headers are added before the custom ones. Because OkHttp's addHeader
                    // appends, a custom header with the same name is sent as well rather than
                    // replacing it.
                    builder.addHeader("Cache-Control", "no-transform");
                    builder.addHeader("Accept", "application/x-thrift");
                    builder.addHeader("Accept-Encoding", "identity");

                    if (headers != null) {
                        for (Map.Entry<String, String> entry: headers.entrySet()) {
                            builder.addHeader(entry.getKey(), entry.getValue());
                        }
                    }

                    RequestBody requestBody = new RequestBody() {
                        @Override
                        public MediaType contentType() {
                            // A custom Content-Type header replaces the default type for the
                            // request only. Responses are still checked against CONTENT_TYPE.
                            if (headers != null && headers.containsKey("Content-Type")) {
                                return MediaType.parse(headers.get("Content-Type"));
                            } else {
                                return CONTENT_TYPE;
                            }
                        }

                        // Streams straight from the backing file when the buffer spilled to disk,
                        // otherwise writes the buffered bytes.
                        @Override
                        public void writeTo(BufferedSink sink) throws IOException {
                            RequestBuffer buffer = requestBuffer;
                            // Closing the buffer before it is inspected lets isFileBacked, file
                            // and size reflect every byte written so far. OkHttp may call writeTo
                            // again on a retry, which resends the same bytes.
                            buffer.close();
                            if (buffer.isFileBacked()) {
                                sink.writeAll(Okio.source(buffer.file));
                            } else {
                                byte[] bytes = buffer.bytes;
                                // When no byte array is cached yet, one is built here, either by
                                // reading the backing file or by copying the memory stream. It is
                                // then stored in buffer.bytes so later calls reuse it.
                                if (bytes == null) {
                                    buffer.close();
                                    if (buffer.isFileBacked()) {
                                        byte[] fileBuffer = buffer.fileBuffer;
                                        // The file buffer is reused when it is already large
                                        // enough and reallocated only when it is smaller than
                                        // size.
                                        if (fileBuffer == null || fileBuffer.length < buffer.size) {
                                            buffer.fileBuffer = new byte[buffer.size];
                                        }
                                        File file = buffer.file;
                                        byte[] target = buffer.fileBuffer;
                                        int remaining = buffer.size;
                                        FileInputStream stream = null;
                                        try {
                                            stream = new FileInputStream(file);
                                            int read = 0;
                                            int offset = 0;
                                            // Reads until size bytes have arrived or the stream
                                            // reports end of file. For example, with size 10, a
                                            // read of 6 leaves remaining 4 and offset 6, and the
                                            // next read of 4 finishes the loop.
                                            for (; remaining > 0 && read >= 0; remaining -= read) {
                                                read = stream.read(target, offset, remaining);
                                                offset += read;
                                            }
                                        } finally {
                                            IoUtils.closeQuietly(stream);
                                        }
                                        buffer.bytes = buffer.fileBuffer;
                                    } else {
                                        buffer.bytes = buffer.memoryStream.toByteArray();
                                    }
                                    bytes = buffer.bytes;
                                }
                                // Only the first size bytes are written, because a reused
                                // fileBuffer can be longer than the current request.
                                sink.write(bytes, 0, buffer.size);
                            }
                        }
                    };
                    builder.method("POST", requestBody);

                    Request request = builder.build();

                    LOG.info("Requesting: " + url + " - " + this + " +++++++++++++++", null);

                    // Runs synchronously on the calling thread and blocks until response headers
                    // arrive or the call throws.
                    Response response = AppComponents.httpClient().newCall(request).execute();
                    body = response.body();

                    // The check for a non-2xx status comes first, so an error response is reported
                    // by its code and not by its content type.
                    if (!response.isSuccessful()) {
                        IoUtils.closeQuietly(body);
                        throw new TTransportException("Unexpected HTTP response code: " + response.code());
                    }

                    if (body == null) {
                        throw new TTransportException("Empty response body, response code: " + response.code());
                    }

                    // A success response with any other media type, such as an HTML error page, is
                    // closed and rejected before read() can parse it.
                    if (!CONTENT_TYPE.equals(body.contentType())) {
                        IoUtils.closeQuietly(body);
                        throw new TTransportException("Unexpected response content type: " + body.contentType() + ", response code: " + response.code());
                    }

                    // The body is left open on purpose; read() consumes it and a later flush() or
                    // close() releases it.
                    responseStream = body.byteStream();
                    responseBody = body;
                    LOG.info("Response received in: " + (System.currentTimeMillis() - startTime) + "ms of " + body.contentLength() +" bytes " + this + " +++++++++++++++", null);
                    return;
                } catch (Exception e) {
                    LOG.warn("Failed in: " + (System.currentTimeMillis() - startTime) + "ms " + this + " ---------------", e);
                    IoUtils.closeQuietly(body);
                    responseBody = null;

                    if (HttpClientFactory.shouldRetry(e)) {
                        retries++;
                        // Allows three attempts in all: the first two retryable failures loop
                        // again, and the third throws.
                        if (retries < 3) {
                            LOG.warn("Connection ended abruptly, so retry " + this + " ---------------", e);
                            continue;
                        } else {
                            LOG.warn("Connection ended abruptly but have hit max retries", e);
                            throw new TTransportException(e);
                        }
                    }

                    // Transport exceptions thrown above propagate unchanged; anything else gets
                    // wrapped.
                    if (e instanceof TTransportException) {
                        throw (TTransportException) e;
                    } else {
                        throw new TTransportException(e);
                    }
                }
            } while (true);
        } finally {
            try {
                // Runs once after the whole loop, not on each attempt, so retries resend the same
                // request. A failure to reset is ignored so it cannot hide the call's own result.
                requestBuffer.reset();
            } catch (IOException e) {
            }
        }
    }

    @Override
    public int read(byte[] buf, int off, int len) throws TTransportException {
        // read() needs a prior successful flush().
        if (responseStream == null) {
            throw new TTransportException("Response buffer is empty, no request.");
        }

        try {
            int readCount = responseStream.read(buf, off, len);
            // End of stream is raised as an error rather than returned, so a response that is
            // shorter than the Thrift reader expects fails loudly.
            if (readCount == -1) {
                throw new TTransportException("No more data available.");
            }

            return readCount;
        } catch (IOException e) {
            LOG.error(new StringBuilder()
                    .append("read buf=").append(buf.length)
                    .append(" off=").append(off)
                    .append(" len=").append(len).append(this)
                    .toString(), e);
            // After an I/O error, both buffers are released and the stream is cleared, so the next
            // read() fails fast until a new flush().
            IoUtils.closeQuietly(requestBuffer);
            IoUtils.closeQuietly(responseBody);
            responseBody = null;
            responseStream = null;
            throw new TTransportException(e);
        }
    }

    @Override
    public void write(byte[] buf, int off, final int len) throws TTransportException {
        try {
            // Bytes only accumulate here; nothing is sent until flush().
            requestBuffer.write(buf, off, len);
        } catch (IOException e) {
            throw new TTransportException(e);
        }
    }

    /**
     * Copies every given header, then adds a Cookie header with the value "auth=" followed by
     * noteStoreUrl. The Cookie is skipped when that value is null or empty.
     */
    public void addHeaders(Map<String, String> headers, String noteStoreUrl) {
        if(headers != null) {
            Iterator iterator = headers.entrySet().iterator();

            while(iterator.hasNext()) {
                Entry entry = (Entry)iterator.next();
                this.addHeader((String)entry.getKey(), (String)entry.getValue());
            }
        }

        if(!TextUtils.isEmpty(noteStoreUrl)) {
            this.addHeader("Cookie", "auth=" + noteStoreUrl);
        }
    }

    public void addHeader(String headerName, String headerValue) {
        if(this.headers == null) {
            this.headers = new HashMap();
        }

        // A name that is already stored has its value replaced, so the last call for a given
        // header wins.
        this.headers.put(headerName, headerValue);
    }
}
