// Stand-in for the Huawei push SDK (com.huawei.hms.aaid): the push service cannot be reached here,
// so auto-init requests no token.
package com.huawei.hms.aaid.init;

import android.content.Context;

public class AutoInitHelper {
    public static void setAutoInitEnabled(Context context, boolean enabled) {
    }

    /** Would request a push token from the HMS core service; none is requested here. */
    public static void doAutoInit(Context context) {
    }
}
