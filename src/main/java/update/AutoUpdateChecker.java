/*
 * Builds the address of the update description from this build's channel and hands it to
 * UpdateInfoLoader, which does the fetching and the version comparison.
 */
package update;

import android.content.Context;

import app.update.AutoUpdateInfo;
import buildinfo.BuildInfo;
import io.reactivex.Observable;

/**
 * Checks the update description of this build's channel.
 */
public final class AutoUpdateChecker {
    static final String UPDATE_URL = "https://update.vendor.example/public/android_task/release/updateInfo/update_%s.xml";

    private AutoUpdateChecker() {
    }

    public static Observable<AutoUpdateInfo> checkForUpdate(Context context) {
        String channel = BuildInfo.getInstance(context).getChannel();
        // The channel replaces the single %s in the pattern, so each channel reads its own
        // description file.
        return UpdateInfoLoader.load(context, String.format(UPDATE_URL, channel));
    }
}
