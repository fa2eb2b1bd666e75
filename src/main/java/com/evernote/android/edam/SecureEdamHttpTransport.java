package com.evernote.android.edam;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.client.AppAccountInfo;
import com.evernote.thrift.transport.TTransportException;
import com.evernote.util.AppComponents;

import java.io.File;

/**
 * The HTTPS transport to the communication engine (the service that hands out in-app messages) of
 * the current account: the URL is the account's communication engine URL, the auth token goes
 * along as the "auth" cookie.
 */
public class SecureEdamHttpTransport extends EdamHttpTransport {

    public SecureEdamHttpTransport(String authToken, File cacheDir) throws TTransportException {
        this(communicationEngineUrl(), authToken, cacheDir);
    }

    public SecureEdamHttpTransport(String url, String authToken, File cacheDir) throws TTransportException {
        super(https(url), cacheDir);
        addHeaders(null, authToken);
    }

    private static String communicationEngineUrl() throws TTransportException {
        AppAccountInfo info = AppComponents.accountManager().getAccount().getInfo();
        String url = info == null ? null : info.getCommunicationEngineUrl();
        if (TextUtils.isEmpty(url)) {
            throw new TTransportException("no communication engine url for the account");
        }
        return url;
    }

    /** Forces the https scheme: "http://x" and "x" both become "https://x". */
    static String https(@Nullable String url) throws TTransportException {
        if (url == null) {
            throw new TTransportException("url is null");
        }
        if (url.startsWith("https://")) {
            return url;
        }
        if (url.startsWith("http://")) {
            return "https://" + url.substring("http://".length());
        }
        return "https://" + url;
    }
}
