package com.evernote.client;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.android.edam.EdamHttpTransport;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.transport.TTransport;
import com.evernote.thrift.transport.TTransportException;

import java.io.File;

import messages.MessageClient;
import notestore.NoteStoreClient;
import notestore.ThriftClient;
import userstore.BootstrapClient;
import utility.UtilityClient;

/**
 * Builds the service clients the sessions talk to: each one speaks Thrift binary protocol over
 * an HTTP POST transport to the service URL (request bodies beyond memory spill into the cache
 * directory). A client is cheap; make one per batch of calls and {@link #close} it afterwards.
 */
public final class ThriftClients {

    private ThriftClients() {
    }

    /** The protocol of one HTTP transport to url; the user agent header is sent when given. */
    @NonNull
    public static TProtocol protocol(@NonNull String url, @Nullable File cacheDir, @Nullable String userAgent) {
        File dir = cacheDir != null ? cacheDir : defaultCacheDir();
        try {
            EdamHttpTransport transport = new EdamHttpTransport(url, dir);
            if (!TextUtils.isEmpty(userAgent)) {
                transport.addHeader("User-Agent", userAgent);
            }
            return new TBinaryProtocol(transport);
        } catch (TTransportException e) {
            throw new IllegalArgumentException("cannot open a transport to " + url, e);
        }
    }

    private static File defaultCacheDir() {
        return Evernote.getAppContext().getCacheDir();
    }

    /** Note store client for a full note store URL (…/shard/sNN/notestore). */
    @NonNull
    public static NoteStoreClient noteStore(@NonNull String noteStoreUrl, @Nullable File cacheDir) {
        return new NoteStoreClient(protocol(noteStoreUrl, cacheDir, null));
    }

    /** Note store client of a shard on the service: serviceUrl/shard/&lt;shardId&gt;/notestore. */
    @NonNull
    public static NoteStoreClient noteStore(@NonNull String serviceUrl, @NonNull String shardId, @Nullable File cacheDir) {
        return noteStore(noteStoreUrl(serviceUrl, shardId), cacheDir);
    }

    @NonNull
    public static String noteStoreUrl(@NonNull String serviceUrl, @NonNull String shardId) {
        return trimSlash(serviceUrl) + "/shard/" + shardId + "/notestore";
    }

    /** User store (bootstrap/authentication) client for a full user store URL (…/edam/user). */
    @NonNull
    public static BootstrapClient userStore(@NonNull String userStoreUrl, @Nullable File cacheDir) {
        return new BootstrapClient(protocol(userStoreUrl, cacheDir, null));
    }

    /** User store client of a service host ("www.example.com" or a URL): https://host/edam/user. */
    @NonNull
    public static BootstrapClient userStoreForHost(@NonNull String host, @Nullable String userAgent, @Nullable File cacheDir) {
        return new BootstrapClient(protocol(serviceUrl(host) + "/edam/user", cacheDir, userAgent));
    }

    /** Utility service client for its URL (…/utility). */
    @NonNull
    public static UtilityClient utility(@NonNull String utilityUrl, @Nullable String userAgent) {
        return new UtilityClient(protocol(utilityUrl, null, userAgent));
    }

    /** Message store client for its URL. */
    @NonNull
    public static MessageClient messageStore(@NonNull String messageStoreUrl, @Nullable File cacheDir) {
        return new MessageClient(protocol(messageStoreUrl, cacheDir, null));
    }

    /** "https://" + host unless host already names a scheme; no trailing slash. */
    @NonNull
    public static String serviceUrl(@NonNull String host) {
        String url = host.startsWith("http://") || host.startsWith("https://") ? host : "https://" + host;
        return trimSlash(url);
    }

    private static String trimSlash(String url) {
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /** Closes the client's transports (null is ignored). */
    public static void close(@Nullable ThriftClient client) {
        if (client == null) {
            return;
        }
        closeQuietly(client.a());
        if (client.b() != client.a()) {
            closeQuietly(client.b());
        }
    }

    private static void closeQuietly(@Nullable TProtocol protocol) {
        if (protocol == null) {
            return;
        }
        TTransport transport = protocol.a();
        if (transport != null) {
            try {
                transport.close();
            } catch (RuntimeException ignored) {
                // closing a broken transport
            }
        }
    }
}
