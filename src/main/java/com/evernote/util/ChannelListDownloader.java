/*
 * Fetches the channel list over HTTP and parses the JSON body with Gson into a list of
 * ChannelInfo. The call blocks on the calling thread. A status other than 200 or an empty parse
 * result raises an IOException.
 */
package com.evernote.util;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Downloads the channel list (channel name, store and store-update flag for each channel).
 */
class ChannelListDownloader implements Callable<List<ResponseModel.ChannelInfo>> {
    static final String ADDRESS = "https://updates.example/public/android/channel_detail.json";

    private final ResponseModel owner;

    /**
     * The model is kept only to build the list's type token.
     */
    ChannelListDownloader(ResponseModel responseModel) {
        this.owner = responseModel;
    }

    @Override
    public List<ResponseModel.ChannelInfo> call() throws Exception {
        // The network call blocks, so call runs on a background thread.
        HttpURLConnection connection = (HttpURLConnection) new URL(ADDRESS).openConnection();
        try {
            connection.connect();
            int res = connection.getResponseCode();
            // Any status other than 200, redirects included, fails the call.
            if (res != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("channel list: HTTP " + res);
            }
            try (InputStreamReader reader = new InputStreamReader(connection.getInputStream())) {
                // Gson gives null for an empty body, which is turned into an error below.
                List<ResponseModel.ChannelInfo> list = new Gson().fromJson(reader, new ListTypeToken(owner).getType());
                if (list == null) {
                    throw new java.io.IOException("channel list: empty");
                }
                return list;
            }
        } finally {
            // The connection is dropped on every path, after the reader has been closed.
            connection.disconnect();
        }
    }
}
