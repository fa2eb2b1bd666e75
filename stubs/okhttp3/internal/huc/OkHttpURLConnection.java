// Stand-in for OkHttp's old okhttp-urlconnection OkHttpURLConnection (removed from OkHttp 4): an
// HttpURLConnection that runs its request through an OkHttpClient.
package okhttp3.internal.huc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpURLConnection extends HttpURLConnection {
    private final OkHttpClient client;
    private final Headers.Builder requestHeaders = new Headers.Builder();
    private ByteArrayOutputStream body;
    private Response response;

    public OkHttpURLConnection(URL url, OkHttpClient client) {
        super(url);
        this.client = client;
    }

    @Override public void setRequestProperty(String key, String value) {
        if (connected) throw new IllegalStateException("Already connected");
        requestHeaders.set(key, value);
    }

    @Override public void addRequestProperty(String key, String value) {
        if (connected) throw new IllegalStateException("Already connected");
        requestHeaders.add(key, value);
    }

    @Override public String getRequestProperty(String key) {
        return requestHeaders.get(key);
    }

    @Override public Map<String, List<String>> getRequestProperties() {
        return requestHeaders.build().toMultimap();
    }

    /**
     * Writing a body here needs no setDoOutput(true) and silently turns a GET into a POST, whereas
     * OkHttp's connection throws ProtocolException for a GET whose doOutput is false.
     */
    @Override public OutputStream getOutputStream() throws IOException {
        if (response != null) throw new IllegalStateException("Response already read");
        if (body == null) {
            body = new ByteArrayOutputStream();
            if ("GET".equals(method)) method = "POST";
        }
        return body;
    }

    @Override public void connect() throws IOException {
        // A body may still be written after connect(): such a request goes out once its response is read.
        if (getDoOutput()) {
            connected = true;
            return;
        }
        execute();
    }

    private Response execute() throws IOException {
        if (response != null) return response;
        connected = true;
        RequestBody requestBody = null;
        if (body != null || "POST".equals(method) || "PUT".equals(method) || "PATCH".equals(method)) {
            String type = requestHeaders.get("Content-Type");
            requestBody = RequestBody.create(body == null ? new byte[0] : body.toByteArray(),
                    type == null ? null : MediaType.parse(type));
        }
        Request request = new Request.Builder()
                .url(url)
                .headers(requestHeaders.build())
                .method(method, requestBody)
                .build();
        OkHttpClient callClient = client.newBuilder()
                .connectTimeout(getConnectTimeout(), java.util.concurrent.TimeUnit.MILLISECONDS)
                .readTimeout(getReadTimeout(), java.util.concurrent.TimeUnit.MILLISECONDS)
                .followRedirects(getInstanceFollowRedirects())
                .build();
        response = callClient.newCall(request).execute();
        responseCode = response.code();
        responseMessage = response.message();
        return response;
    }

    @Override public InputStream getInputStream() throws IOException {
        Response r = execute();
        if (r.code() >= HTTP_BAD_REQUEST) throw new java.io.FileNotFoundException(url.toString());
        return r.body().byteStream();
    }

    @Override public InputStream getErrorStream() {
        try {
            Response r = execute();
            return r.code() >= HTTP_BAD_REQUEST ? r.body().byteStream() : null;
        } catch (IOException e) {
            return null;
        }
    }

    @Override public int getResponseCode() throws IOException {
        return execute().code();
    }

    @Override public String getResponseMessage() throws IOException {
        return execute().message();
    }

    private Headers responseHeaders() {
        try {
            return execute().headers();
        } catch (IOException e) {
            return new Headers.Builder().build();
        }
    }

    @Override public String getHeaderField(String name) {
        return responseHeaders().get(name);
    }

    @Override public String getHeaderField(int n) {
        Headers h = responseHeaders();
        return n >= 0 && n < h.size() ? h.value(n) : null;
    }

    @Override public String getHeaderFieldKey(int n) {
        Headers h = responseHeaders();
        return n >= 0 && n < h.size() ? h.name(n) : null;
    }

    @Override public Map<String, List<String>> getHeaderFields() {
        Map<String, List<String>> map = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> e : responseHeaders().toMultimap().entrySet()) {
            map.put(e.getKey(), new ArrayList<>(e.getValue()));
        }
        return map;
    }

    @Override public void disconnect() {
        if (response != null) response.close();
    }

    @Override public boolean usingProxy() {
        return client.proxy() != null && client.proxy().type() != java.net.Proxy.Type.DIRECT;
    }
}
