package httprequest;

import okhttp3.OkHttpClient;

/** A request sent as a POST (form parameters, or the string content when one is set). */
public class PostRequestBuilder extends HttpRequestBuilder {
    public PostRequestBuilder(OkHttpClient client) {
        super(client, true);
    }
}
