package httputil;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Shared pieces of the app's plain HTTP requests.
 */
public final class HttpUtil {

    /**
     * The body of a request that sends nothing (DELETE and friends still need one in OkHttp).
     */
    @SuppressWarnings("deprecation")
    public static final RequestBody EMPTY_BODY = RequestBody.create((MediaType) null, new byte[0]);

    private HttpUtil() {
    }
}
