package com.evernote.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import com.evernote.thrift.transport.TTransportException;

import net.HttpClientFactory;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Calls the service's JSON endpoints with the app's shared HTTP client.
 */
public final class HttpJsonClient {

    private HttpJsonClient() {
    }

    private static OkHttpClient client() {
        return HttpClientFactory.createDefaultClient();
    }

    /** A request builder for the URL that asks for JSON. */
    public static Request.Builder newRequestBuilder(String url) {
        return new Request.Builder().url(url).header("Accept", "application/json");
    }

    /**
     * Runs the request and parses the body as a JSON object; throws on a failed call
     * (IOException), an unsuccessful status (TTransportException) or a body that is not JSON.
     */
    public static JSONObject requestForJSON(Request request)
            throws IOException, TTransportException, JSONException {
        try (Response response = client().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new TTransportException("HTTP " + response.code() + " for " + request.url());
            }
            ResponseBody body = response.body();
            String text = body == null ? "" : body.string();
            return new JSONObject(text);
        }
    }

    public static JSONObject executeForJson(Request request)
            throws IOException, TTransportException, JSONException {
        return requestForJSON(request);
    }
}
