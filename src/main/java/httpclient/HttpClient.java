package httpclient;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import httprequest.HttpRequestBuilder;
import httprequest.PostRequestBuilder;
import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * The app's client for the service's JSON endpoints: hands out request builders that share one
 * OkHttp client, and cancels the requests sent with a given tag.
 */
public final class HttpClient {
    private static final HttpClient INSTANCE = new HttpClient();

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();

    private final Map<Class<?>, Object> services = new HashMap<>();

    private HttpClient() {
    }

    /**
     * The shared instance of a request presenter/service class (made once with its no-argument
     * constructor), so every screen talks to the same one and it registers for its replies once.
     */
    public synchronized <T> T create(Class<T> type) {
        Object service = services.get(type);
        if (service == null) {
            try {
                service = type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("cannot create " + type.getName(), e);
            }
            services.put(type, service);
        }
        return type.cast(service);
    }

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }

    /** A GET request; it becomes a POST once content is set or setPost(true) is called. */
    public HttpRequestBuilder newRequest() {
        return new HttpRequestBuilder(client, false);
    }

    public HttpRequestBuilder newRequestBuilder() {
        return newRequest();
    }

    public HttpRequestBuilder newHttpRequestBuilder() {
        return newRequest();
    }

    public HttpRequestBuilder newBuilder() {
        return newRequest();
    }

    public HttpRequestBuilder get() {
        return new HttpRequestBuilder(client, false);
    }

    /** A POST of form parameters (or of the content, when one is set). */
    public PostRequestBuilder post() {
        return new PostRequestBuilder(client);
    }

    /** A POST of a plain string body set with content(). */
    public HttpRequestBuilder postString() {
        HttpRequestBuilder builder = new HttpRequestBuilder(client, true);
        builder.jsonBody(false);
        return builder;
    }

    /** A POST of a JSON body set with content() or jsonBody(). */
    public HttpRequestBuilder postJson() {
        HttpRequestBuilder builder = new HttpRequestBuilder(client, true);
        builder.jsonBody(true);
        return builder;
    }

    /** Cancels the queued and running requests sent with tag. */
    public void cancel(Object tag) {
        if (tag == null) {
            return;
        }
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    public void cancelTag(Object tag) {
        cancel(tag);
    }

    public void cancelByTag(Object tag) {
        cancel(tag);
    }

    public void remove(Object tag) {
        cancel(tag);
    }
}
