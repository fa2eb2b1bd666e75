package httprequest;

import okhttp3.OkHttpClient;

/** The request builder HttpClient hands out; see {@link RequestBuilder}. */
public class HttpRequestBuilder extends RequestBuilder {
    public HttpRequestBuilder(OkHttpClient client, boolean post) {
        super(client, post);
    }
}
