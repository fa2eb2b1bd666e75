package commutil;

import android.net.Uri;

import com.evernote.util.AppComponents;

import okhttp3.Request;

/**
 * Builds the HTTP request that fetches the HTML of an in-app message: an absolute uri is used as
 * it is, a relative one is resolved against the account's communication engine URL.
 */
public final class CommEngineUtil {

    private CommEngineUtil() {
    }

    public static Request.Builder getDrasaNexClientRequest(String uri) {
        String url = uri;
        if (Uri.parse(uri).getScheme() == null) {
            String base = AppComponents.accountManager().getAccount().getInfo().getCommunicationEngineUrl();
            if (base != null) {
                url = base.endsWith("/") && uri.startsWith("/") ? base + uri.substring(1)
                        : base.endsWith("/") || uri.startsWith("/") ? base + uri : base + "/" + uri;
            }
        }
        return new Request.Builder().url(url).get();
    }
}
