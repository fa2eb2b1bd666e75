/*
 * Applies the same parsing rules as the download to the channel version JSON bundled in the
 * assets. It returns -1 when the asset can't be opened or parsed, or when the version is missing,
 * not all digits, or too large for an int. Unlike the downloader, it writes nothing into the
 * ResponseModel it is given.
 */
package com.evernote.util;

import android.content.Context;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.Callable;

/**
 * - Read the channel version shipped in the app assets so that we can make comparison.
 */
class LocalChannelVersionReader implements Callable<Integer> {

    LocalChannelVersionReader(ResponseModel updateChecker) {
    }

    @Override
    public Integer call() throws Exception {
        int channelVersion;
        InputStream inputStream = null;
        try {
            Context context = Evernote.getAppContext();
            inputStream = context.getResources().getAssets().open("update/channel_version.json");
            final StringBuilder stringBuilder = new StringBuilder();
            final BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
            String lineStr;
            // Lines are joined without separators, which leaves JSON intact because line breaks in
            // it are only whitespace.
            while ((lineStr = in.readLine()) != null) {
                stringBuilder.append(lineStr);
            }
            final String contentInfoStr = stringBuilder.toString();
            final ResponseModel.UtilityHolder contentInfo = new Gson().fromJson(contentInfoStr, ResponseModel.UtilityHolder.class);
            if (contentInfo == null || contentInfo.version == null || !TextUtils.isDigitsOnly(contentInfo.version)) {
                // Returning here still runs the finally block, so the asset stream is closed on
                // this path too.
                return -1;
            }
            channelVersion = Integer.parseInt(contentInfo.version);
            ResponseModel.logger.debug("Local channel version is " + channelVersion, null);
        } catch (Exception e) {
            DebugReport.printDebugTrace(e);
            channelVersion = -1;
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
        return channelVersion;
    }
}
