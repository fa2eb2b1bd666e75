/*
 * Fetches a JSON document over HTTP, reads its version field, stores the parsed number in the
 * owner's channelVersion and returns it. A non-200 response, a missing or non-numeric version and
 * any thrown exception each leave -1, both in the owner and in the returned value. The connection
 * is disconnected on every path.
 */
package com.evernote.util;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

/**
 * - Download the channel version file from the url, get the version value
 * - Return the version value or -1 if error occurs
 */
class ChannelVersionDownloader implements Callable<Integer> {

    final private ResponseModel owner;

    ChannelVersionDownloader(ResponseModel updateChecker) {
        this.owner = updateChecker;
    }

    @Override
    public Integer call() throws Exception {
        final String address = "https://updates.example/public/android/channel_version.json";

        HttpURLConnection httpsURLConnection = null;
        ResponseModel.logger.debug("Download channel info version file: " + address, null);
        try {
            final URL url = new URL(address);
            httpsURLConnection = (HttpURLConnection) url.openConnection();
            httpsURLConnection.connect();
            final int res = httpsURLConnection.getResponseCode();
            if (res == HttpURLConnection.HTTP_OK) {
                final InputStreamReader inputStreamReader = new InputStreamReader(httpsURLConnection.getInputStream());
                final ResponseModel.UtilityHolder contentInfo = new Gson().fromJson(inputStreamReader, ResponseModel.UtilityHolder.class);
                // isDigitsOnly is true for an empty string and for digit runs too long for an int.
                // parseInt then throws, and the catch below still turns that into -1.
                if (contentInfo == null || contentInfo.version == null || !TextUtils.isDigitsOnly(contentInfo.version)) {
                    this.owner.channelVersion = -1;
                    ResponseModel.logger.debug("Download failed.", null);
                }
                else {
                    this.owner.channelVersion = Integer.parseInt(contentInfo.version);
                    ResponseModel.logger.debug("Download success: " + contentInfo.version, null);
                }
            }
            else {
                ResponseModel.logger.debug("Failed to retrieve channel info version file. " + "HTTP response code: " + res, null);
                this.owner.channelVersion = -1;
            }
        } catch (Exception e) {
            DebugReport.printDebugTrace(e);
            this.owner.channelVersion = -1;
        } finally {
            if (httpsURLConnection != null) {
                httpsURLConnection.disconnect();
            }
        }
        // Returns the owner's field rather than a local, so the result is the value just written
        // there.
        return this.owner.channelVersion;
    }
}
