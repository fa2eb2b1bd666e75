// Stand-in for the Huawei secure SDK's log helper that the app names c_2: c(tag, message) writes an
// error line to the Android log.
package com.huawei.secure.android.common.ssl.util;

import android.util.Log;

public class c_2 {
    public static void c(String tag, String message) {
        Log.e(tag, message);
    }
}
