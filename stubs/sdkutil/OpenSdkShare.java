// Stand-in for the Tencent open SDK's app handle (QQ sharing). QQ cannot be reached from this
// build, so a share request reports an error to its listener and no QQ result ever arrives.
package sdkutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import sdkcallback.Event2;
import sdkcallback.EventCallback;

/**
 * The open-SDK handle of one app id.
 */
public final class OpenSdkShare {

    /** Error code of a request QQ could not take. */
    public static final int ERROR_QQ_UNAVAILABLE = -6;

    private final String appId;
    private final Context context;
    private final String authority;

    private OpenSdkShare(String appId, Context context, String authority) {
        this.appId = appId;
        this.context = context;
        this.authority = authority;
    }

    public static OpenSdkShare createInstance(String appId, Context context, String authority) {
        return new OpenSdkShare(appId, context, authority);
    }

    public String getAppId() {
        return appId;
    }

    /** Shares {@code params} to QQ: QQ is not available, so {@code listener} gets an error. */
    public void shareToQQ(Activity activity, Bundle params, EventCallback listener) {
        if (listener != null) {
            listener.onError(new Event2(ERROR_QQ_UNAVAILABLE, "QQ is not available", null));
        }
    }

    /** Hands a QQ result to {@code listener}; false, since no QQ result comes back here. */
    public static boolean handleResultData(Intent data, EventCallback listener) {
        return false;
    }
}
