/*
 * Builds and caches OkHttp clients keyed by their cache, retry, redirect and timeout settings, so
 * callers asking for the same settings get the same client. Every client carries the shared
 * user-agent and progress network interceptors, plus privacy, debugging and test interceptors
 * chosen from app state at build time. Helpers close response bodies without throwing and classify
 * dropped-connection errors for retry decisions. prefetch hands progress listeners to the progress
 * interceptor that all these clients share.
 */
package net;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.evernote.AppPreferences;
import com.evernote.ui.TestPreferenceActivity;
import com.evernote.util.AppComponents;
import com.evernote.util.CrashReporter;
import com.obnevio.privacy.PrivacyInterceptor;
import com.obnevio.privacy.PrivacyPolicyManager;

import logging.Logger2;
import download.progress.ProgressInterceptor;
import download.progress.ProgressListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class HttpClientFactory {

    protected static final Logger2 log = new Logger2(HttpClientFactory.class.getSimpleName(), null);

    public static final int FLAG_NONE = 0;

    private static Interceptor userAgentInterceptor = new UserAgentInterceptor();
    private static Interceptor privacyInterceptor = new PrivacyInterceptor();
    private static ProgressInterceptor imageLoader = new ProgressInterceptor();
    /**
     * Rewrites each request to CacheControl.FORCE_NETWORK so it goes to the server rather than a
     * cached copy; added only when disableCacheControl is false.
     */
    private static Interceptor cacheControlInterceptor = new Interceptor() {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            return chain.proceed(chain.request().newBuilder().cacheControl(CacheControl.FORCE_NETWORK).build());
        }
    };

    /**
     * No request is sent here; the listener is handed, keyed by uri, to the progress interceptor
     * that every client from this factory carries as a network interceptor.
     */
    public static void prefetch(Uri uri, ProgressListener listener) {
        imageLoader.addListener(uri, listener);
    }

    static {
        // Runs once when the class loads, before any client is built, and sets a process-wide
        // property to 40 * 1000 = 40000.
        System.setProperty("http.keepAliveDuration", String.valueOf(40 * 1000));
    }


    // clients cached by their settings key

    private static Map<String, OkHttpClient> clientCache = new HashMap<>();

    /**
     * Only forgets cached clients; clients already handed out keep working. With the cache empty,
     * the next createClient starts from a fresh builder and reads the current privacy and test
     * settings.
     */
    public static synchronized void clearCache() {
        clientCache.clear();
    }

    /** Same as {@link #closeResponse}. */
    public static void closeQuietly(@Nullable Response response) {
        closeResponse(response);
    }

    /** Whether a failed call is worth retrying (the connection was reset); same as {@link #isConnectionReset}. */
    public static boolean shouldRetry(Throwable t) {
        return isConnectionReset(t);
    }

    /**
     * Skips a null response or body, and logs any exception from close instead of throwing it.
     */
    public static void closeResponse(@Nullable Response response) {
        try {
            if (response != null && response.body() != null) {
                response.body().close();
            }
        } catch (Exception e) {
            log.error("closeResponse - exception thrown: ", e);
        }
    }

    /**
     * True for an SSLException whose message reports the peer closed or reset the connection, or
     * for an IOException containing "unexpected end of stream" on t itself or its direct cause;
     * deeper causes are not checked.
     */
    public static boolean isConnectionReset(Throwable t) {
        boolean isConnectionClosedBySSLError = t instanceof SSLException
                && t.getMessage() != null
                && (
                t.getMessage().contains("Connection closed by peer")
                        || t.getMessage().contains("Connection reset by peer")
        );

        boolean isSpdyConnectionClosedUnexpectedly =
                isUnexpectedEndOfStream(t)
                        || isUnexpectedEndOfStream(t.getCause());
        return isConnectionClosedBySSLError || isSpdyConnectionClosedUnexpectedly;
    }

    private static boolean isUnexpectedEndOfStream(Throwable throwable) {
        return throwable instanceof IOException
                && throwable.getMessage() != null
                && throwable.getMessage().contains("unexpected end of stream");
    }

    /**
     * Create a default instance of OkHttpClient with default settings and interceptor.
     *
     * @return OkHttpClient
     */
    public static OkHttpClient createDefaultClient() {
        // Key "01120,0,0": cache control on, retry and redirects on, 20 s connect timeout, read
        // and write timeouts 0, which OkHttp treats as no timeout.
        return createClient(false, true, true, 20, 0, 0);
    }

    public static synchronized OkHttpClient createClient(
            boolean disableCacheControl,
            boolean reconnectFlag,
            boolean followRedirectsFlag,
            long connectTime,
            long readTime,
            long writeTime
    ) {
        // Three fixed-width flag digits followed by the three timeouts joined by commas. Example:
        // (true, false, true, 10, 30, 30) gives "101" + "10,30,30" = "10110,30,30".
        String hashKey =
                (disableCacheControl ? "1" : "0") + (reconnectFlag ? "1" : "0") + (followRedirectsFlag ? "1" : "0") + connectTime + "," + readTime + "," + writeTime;

        // Cache access is synchronized, so concurrent first calls with the same key build one
        // client.
        if (!clientCache.containsKey(hashKey)) {
            OkHttpClient.Builder builder;
            // The first client, or the first one after clearCache, starts from OkHttp defaults.
            if (clientCache.size() == 0) {
                builder = new OkHttpClient.Builder();
            } else {
                // Deriving from an existing client lets new clients share its connection pool and
                // dispatcher. Interceptors and flags from that client are reset, so only the
                // settings below apply.
                builder = clientCache.values().iterator().next().newBuilder();
                // The template is whichever entry the HashMap yields first; for the settings made
                // here that choice does not matter, since interceptors, both flags and all three
                // timeouts are reset or overwritten.
                builder.interceptors().clear();
                builder.networkInterceptors().clear();
                builder.retryOnConnectionFailure(true);
                builder.followRedirects(true);
            }
            // Every timeout argument is taken in seconds.
            builder.connectTimeout(connectTime, TimeUnit.SECONDS);
            builder.readTimeout(readTime, TimeUnit.SECONDS);
            builder.writeTimeout(writeTime, TimeUnit.SECONDS);
            // Decided at build time: a cached client keeps the privacy interceptor even after the
            // user signs in or agrees, until clearCache forces a rebuild.
            if (!AppComponents.accountManager().hasAccount() && !PrivacyPolicyManager.isAgreed()) {
                builder.addInterceptor(privacyInterceptor);
            }
            // Network interceptors run in the order added: user agent, progress, the optional
            // debugging one, then cache control.
            builder.addNetworkInterceptor(userAgentInterceptor);
            builder.addNetworkInterceptor(imageLoader);
            try {
                // Loaded by class name; any failure, such as a missing class, is reported and the
                // client is still built without it.
                if (AppComponents.features().isStethoEnabled()) {
                    builder.addNetworkInterceptor((Interceptor) Class.forName("com.facebook.stetho.okhttp3.StethoInterceptor").newInstance());
                }
            } catch (Throwable t) {
                CrashReporter.reportException(t);
            }

            try {
                // Added only when testing is enabled and the preference is set; errors are
                // reported rather than stopping the build.
                if (AppComponents.features().isTestingEnabled()
                        && AppPreferences.TestPreferences.installLocalhostInterceptor.get()) {
                    log.info("Installing interceptor for testing", null);
                    builder.addInterceptor(TestPreferenceActivity.unauthorizedInterceptor);
                }
            } catch (Throwable t) {
                CrashReporter.reportException(t);
            }


            if (!disableCacheControl) {
                builder.addNetworkInterceptor(cacheControlInterceptor);
            }
            // Both flags are already true, from fresh-builder defaults or from the reset above, so
            // only a false argument needs handling.
            if (!reconnectFlag) {
                builder.retryOnConnectionFailure(false);
            }
            if (!followRedirectsFlag) {
                builder.followRedirects(false);
            }
            OkHttpClient client = builder
                    .build();
            clientCache.put(hashKey, client);
        }
        // A second call with the same arguments returns this same object.
        OkHttpClient client = clientCache.get(hashKey);
        return client;
    }
}
