/*
 * Builds a User-Agent string from a consumer key, app revision and version code, locale, OS
 * release, device model and SDK level, and caches it per non-empty key. The interceptor puts that
 * string on each outgoing request. The header value is fixed when each interceptor instance is
 * constructed.
 */
package net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import buildinfo.BuildInfo;

import com.evernote.Evernote;

import logging.Logger2;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * User-Agent Interceptor for OkHttpClients.
 * Replaces the User-Agent header of each request with the app's User-Agent.
 */
public class UserAgentInterceptor implements Interceptor {

    static {
        new Logger2(UserAgentInterceptor.class.getSimpleName(), null);
    }

    /**
     * Static and keyed by consumerKey; an empty or null key is never stored, so such calls rebuild
     * the string every time.
     */
    private static Map<String, String> userAgentCache = new HashMap<>();
    public static final int FLAG_NONE = 0;

    /**
     * Computed once at construction, so later locale changes do not alter the header an existing
     * instance sends; HttpClientFactory holds a single static instance.
     */
    private final String userAgent = getUserAgent();

    public UserAgentInterceptor() {
    }

    /**
     * Return the User-Agent String based off the Android version, device, and application.
     *
     * @return User-Agent String
     */
    public static String getUserAgent() {
        // Calls buildUserAgent with a fixed key, so after the first call the result comes from the
        // cache.
        return buildUserAgent("YOUR_CONSUMER_KEY");
    }

    /**
     * Return the User-Agent String based off the Android version, device, and application, including
     * the given consumerKey. Results are cached per non-empty consumerKey.
     *
     * @return User-Agent String
     */
    public static String buildUserAgent(String consumerKey) {
        if (!TextUtils.isEmpty(consumerKey) && userAgentCache.containsKey(consumerKey)) {
            return userAgentCache.get(consumerKey);
        }
        Context context = Evernote.getAppContext();
        StringBuilder sb = new StringBuilder();
        // Example: key k, revision r, version code 42, locale en_US, release 14, model M and SDK
        // 34 give a string that starts with k and the fixed app name, then reads Android/r.42
        // (en_US); Android/14; M/34; EDAMVersion=V2;
        sb.append(consumerKey).append(" ");
        sb.append("EverTask").append(" ");
        sb.append("Android");
        sb.append("/").append(
                BuildInfo
                        .getInstance(context)
                        .getValue(BuildInfo.BuildInfoKey.REVISION)
        );

        // If the package lookup fails, the version code and its dot are left out and the shorter
        // string is still cached.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int versionCode = info.versionCode;
            sb.append(".").append(versionCode);
        } catch (Exception ex) {
            // ignore it
        }

        Locale defaultLocale = Locale.getDefault();
        if (defaultLocale == null) {
            sb.append(" (").append(Locale.US).append(");");
        } else {
            sb.append(" (").append(defaultLocale.toString()).append("); ");
        }

        sb.append("Android/");

        sb.append(android.os.Build.VERSION.RELEASE);
        sb.append("; ").append(android.os.Build.MODEL).append("/");
        sb.append(android.os.Build.VERSION.SDK_INT);

        // append EDAMVersion
        sb.append("; EDAMVersion=V2;");
        String userAgent = sb.toString();
        if (!TextUtils.isEmpty(consumerKey)) {
            userAgentCache.put(consumerKey, userAgent);
        }
        return userAgent;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Request.Builder builder = originalRequest.newBuilder();

        // Removing first leaves exactly one User-Agent header, replacing whatever value the
        // request already had.
        builder.removeHeader("User-Agent");
        builder.addHeader("User-Agent", userAgent);

        Response response = chain.proceed(builder.build());
        return response;
    }
}
