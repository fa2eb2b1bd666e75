package httprequest;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import httpcallback.JsonCallback;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One request to the service, built step by step: URL, headers, parameters and body, then sent
 * with {@link #execute(JsonCallback)}. A GET carries the parameters in the query; a POST sends
 * the string content (JSON when {@link #jsonBody(boolean)} is on) or else the parameters as a
 * form. The callback runs on the main thread with the HTTP code and the body text.
 */
public class RequestBuilder {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final OkHttpClient client;
    private String url;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final Map<String, String> params = new LinkedHashMap<>();
    private String content;
    private boolean json;
    private boolean post;
    private Object tag;
    private JsonCallback callback;
    private boolean authorized;

    public RequestBuilder(OkHttpClient client, boolean post) {
        this.client = client;
        this.post = post;
    }

    public RequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public RequestBuilder setUrl(String url) {
        return url(url);
    }

    public RequestBuilder addHeader(String name, String value) {
        if (name != null && value != null) {
            headers.put(name, value);
        }
        return this;
    }

    public RequestBuilder header(String name, String value) {
        return addHeader(name, value);
    }

    public RequestBuilder addParam(String name, String value) {
        if (name != null) {
            params.put(name, value == null ? "" : value);
        }
        return this;
    }

    public RequestBuilder addParameter(String name, String value) {
        return addParam(name, value);
    }

    public RequestBuilder param(String name, String value) {
        return addParam(name, value);
    }

    public RequestBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public Object getTag() {
        return tag;
    }

    public RequestBuilder setPost(boolean post) {
        this.post = post;
        return this;
    }

    /** Sends the content as JSON (true) or as plain text (false). */
    public RequestBuilder jsonBody(boolean json) {
        this.json = json;
        return this;
    }

    /** Sends json as the request's JSON body (a POST). */
    public RequestBuilder jsonBody(String json) {
        this.json = true;
        this.post = true;
        this.content = json;
        return this;
    }

    public RequestBuilder jsonBody(JSONObject json) {
        return jsonBody(json == null ? "{}" : json.toString());
    }

    /** Sends a Gson tree (object or array) as the request's JSON body. */
    public RequestBuilder jsonBody(com.google.gson.JsonElement json) {
        return jsonBody(json == null ? "{}" : json.toString());
    }

    /** The string body of a POST. */
    public RequestBuilder content(String content) {
        this.post = true;
        this.content = content;
        return this;
    }

    public RequestBuilder setJson(boolean json) {
        return jsonBody(json);
    }

    public RequestBuilder body(String body) {
        return content(body);
    }

    public RequestBuilder setContent(String body) {
        return content(body);
    }

    /** Adds every entry of params as a parameter. */
    public RequestBuilder params(Map<String, String> params) {
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                addParam(param.getKey(), param.getValue());
            }
        }
        return this;
    }

    /** Adds every field of params as a parameter (values as text). */
    public RequestBuilder params(JSONObject params) {
        if (params != null) {
            java.util.Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                addParam(key, params.optString(key));
            }
        }
        return this;
    }

    public RequestBuilder setBody(String body) {
        this.json = true;
        return content(body);
    }

    /**
     * Marks a call that needs the signed-in account: unless the caller set an "auth" or
     * "authorization" header, the account's auth token is sent as the "auth" header.
     */
    public RequestBuilder setAuthorized(boolean authorized) {
        this.authorized = authorized;
        return this;
    }

    public RequestBuilder setCallback(JsonCallback callback) {
        this.callback = callback;
        return this;
    }

    /** The OkHttp request this builder describes. */
    public Request build() {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalStateException("request has no url");
        }
        Request.Builder builder = new Request.Builder();
        if (authorized && !headers.containsKey("auth") && !headers.containsKey("authorization")) {
            String token = null;
            try {
                token = com.evernote.util.AppComponents.accountManager().getAccount().getInfo().getAuthToken();
            } catch (Exception e) {
                // no signed-in account: the call goes out without a token
            }
            if (!TextUtils.isEmpty(token)) {
                builder.addHeader("auth", token);
            }
        }
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        if (tag != null) {
            builder.tag(tag);
        }
        if (post) {
            RequestBody body;
            if (content != null) {
                body = RequestBody.create(json ? JSON : TEXT, content);
            } else {
                FormBody.Builder form = new FormBody.Builder();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    form.add(param.getKey(), param.getValue());
                }
                body = form.build();
            }
            String target = url;
            if (content != null && !params.isEmpty()) {
                target = withQuery(url);
            }
            builder.url(target).post(body);
        } else {
            builder.url(withQuery(url)).get();
        }
        return builder.build();
    }

    private String withQuery(String base) {
        HttpUrl parsed = HttpUrl.parse(base);
        if (parsed == null || params.isEmpty()) {
            return base;
        }
        HttpUrl.Builder builder = parsed.newBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.addQueryParameter(param.getKey(), param.getValue());
        }
        return builder.build().toString();
    }

    /** Sends the request with the callback set by {@link #setCallback}. */
    public void execute() {
        execute(callback);
    }

    /** Sends the request; callback (may be null) gets the answer on the main thread. */
    public void execute(final JsonCallback callback) {
        final Request request;
        try {
            request = build();
        } catch (RuntimeException e) {
            deliverError(callback, -1, String.valueOf(e.getMessage()));
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(callback, -1, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                final int code = response.code();
                String text;
                try (ResponseBody body = response.body()) {
                    text = body == null ? "" : body.string();
                } catch (IOException e) {
                    deliverError(callback, code, String.valueOf(e.getMessage()));
                    return;
                }
                final String result = text;
                if (callback != null) {
                    MAIN.post(() -> callback.onResponse(code, result));
                }
            }
        });
    }

    /**
     * Sends the request on the calling thread (never the main thread) and returns the response,
     * which the caller closes; null when the request could not be built or sent.
     */
    public Response executeSync() {
        try {
            return client.newCall(build()).execute();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    public void enqueue(JsonCallback callback) {
        execute(callback);
    }

    public void send(JsonCallback callback) {
        execute(callback);
    }

    private static void deliverError(final JsonCallback callback, final int code, final String message) {
        if (callback != null) {
            MAIN.post(() -> callback.onError(code, message));
        }
    }
}
