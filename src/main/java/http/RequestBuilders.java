package http;

import android.text.TextUtils;

import okhttp3.Request;

/**
 * Starts OkHttp requests to the service: the URL (when known) and, for authenticated calls, the
 * account's auth token as the "auth" cookie the service reads. The User-Agent is set by the shared
 * client's interceptor.
 */
public final class RequestBuilders {
    private RequestBuilders() {
    }

    /** A builder for url; a null url is left for the caller to set. */
    public static Request.Builder newBuilder(String url) {
        Request.Builder builder = new Request.Builder();
        if (url != null) {
            builder.url(url);
        }
        return builder;
    }

    /** A builder for url that carries authToken (when not empty) as the auth cookie. */
    public static Request.Builder newBuilder(String url, String authToken) {
        Request.Builder builder = newBuilder(url);
        if (!TextUtils.isEmpty(authToken)) {
            builder.header("Cookie", "auth=" + authToken);
        }
        return builder;
    }

    /** Same as {@link #newBuilder(String)}. */
    public static Request.Builder forUrl(String url) {
        return newBuilder(url);
    }

    /** Same as {@link #newBuilder(String, String)}. */
    public static Request.Builder forUrl(String url, String authToken) {
        return newBuilder(url, authToken);
    }
}
