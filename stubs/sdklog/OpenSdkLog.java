// Stand-in for the Tencent open SDK's logger: writes to the platform log.
package sdklog;

import android.util.Log;

public final class OpenSdkLog {

    private OpenSdkLog() {
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message, Throwable t) {
        Log.e(tag, message, t);
    }
}
