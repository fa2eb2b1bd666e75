package app.debuglog;

import android.util.Log;

import logging.Logger2;

/**
 * Hands a non-sensitive breadcrumb to crash reporting, which here is the app log: each crumb is
 * logged at info level under the tag "Breadcrumb".
 */
final class BreadcrumbReporter {

    private BreadcrumbReporter() {
    }

    static void report(String crumb) {
        Logger2.log(Log.INFO, "Breadcrumb", null, crumb);
    }
}
