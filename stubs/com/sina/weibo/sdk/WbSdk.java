// Stand-in for the Weibo SDK (com.sina.weibo.sdk) class the served core lacks: tells whether the
// Weibo app is installed, by asking the PackageManager.
package com.sina.weibo.sdk;

import android.content.Context;
import android.content.pm.PackageManager;

public class WbSdk {
    private static final String WEIBO_PACKAGE = "com.sina.weibo";

    public static boolean isWbInstall(Context context) {
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
