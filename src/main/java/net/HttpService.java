/*
 * Thin wrapper whose calls all go through the factory's default client.
 */
package net;

import logging.Logger2;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpService {

    static {
        Logger2.forClass(HttpService.class);
    }

    /**
     * Cached by the factory, so every HttpService instance shares one client.
     */
    protected final OkHttpClient client = HttpClientFactory.createDefaultClient();

    public Call newCall(Request request) {
        return client.newCall(request);
    }
}
