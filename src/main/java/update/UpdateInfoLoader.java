/*
 * Fetches an update description over HTTP, pulls the versionCode and downloadUrl text out of the
 * XML and compares the version with the installed package's version code. load defers fetch until
 * subscription, fetch handles the network and failure cases, and parse does the XML reading and
 * the comparison.
 */
package update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;

import app.update.AutoUpdateInfo;
import io.reactivex.Observable;
import net.HttpClientFactory;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Reads an update description (XML with &lt;versionCode&gt; and &lt;downloadUrl&gt;) and tells
 * whether it names a newer build than the installed one.
 */
public final class UpdateInfoLoader {

    private UpdateInfoLoader() {
    }

    /** Fetches the description when subscribed; emits one result. */
    public static Observable<AutoUpdateInfo> load(final Context context, final String url) {
        // fromCallable runs fetch on subscription, so an exception from the network or from
        // parsing reaches the subscriber as an error.
        return Observable.fromCallable(() -> fetch(context, url));
    }

    static AutoUpdateInfo fetch(Context context, String url) throws Exception {
        Request request = new Request.Builder().url(url).build();
        try (Response response = HttpClientFactory.createDefaultClient().newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                // A non-success status or an absent body gives no update and no link rather than
                // an error.
                return new AutoUpdateInfo(false, null);
            }
            return parse(context, body.string());
        }
    }

    static AutoUpdateInfo parse(Context context, String xml) throws Exception {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(new StringReader(xml));
        long versionCode = -1;
        String downloadUrl = null;
        // The element whose text is being read. END_TAG clears it, so text between elements is not
        // credited to the last one.
        String tag = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                tag = parser.getName();
            } else if (event == XmlPullParser.TEXT && tag != null) {
                String text = parser.getText().trim();
                if ("versionCode".equals(tag) && !text.isEmpty()) {
                    // A non-numeric value makes parseLong throw, which ends parsing with an error.
                    // If the tag appears twice, the later value wins.
                    versionCode = Long.parseLong(text);
                } else if ("downloadUrl".equals(tag) && !text.isEmpty()) {
                    downloadUrl = text;
                }
            } else if (event == XmlPullParser.END_TAG) {
                tag = null;
            }
        }
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        // A description with 42 against an installed 41 gives true, and 41 or lower gives false. A
        // missing versionCode leaves -1, which is below any installed version code, so no update
        // is reported.
        boolean newer = versionCode > info.getLongVersionCode();
        return new AutoUpdateInfo(newer, downloadUrl == null ? null : Uri.parse(downloadUrl));
    }
}
