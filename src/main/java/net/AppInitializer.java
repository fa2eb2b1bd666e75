/*
 * Runs one-time setup on the first launch recorded in preferences, through a lazily created
 * singleton; crash handling and index helper setup start only when CrashReporter does not block
 * data usage.
 */
package net;

import com.evernote.AppPreferences;
import com.evernote.util.AppIndexHelper;
import com.evernote.util.CrashReporter;

public final class AppInitializer {

    AppInitializer() {
    }

    private static final class InstanceHolder {
        private static final AppInitializer INSTANCE = new AppInitializer();
    }

    public static AppInitializer getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void initialize() {
        AppPreferences.BooleanPref appLaunchedByUserOncePref = AppPreferences.appLaunchedByUserOnce;
        if (!appLaunchedByUserOncePref.get()) {
            // Set before the data-usage check, so a first launch with usage blocked still uses up
            // the one-time setup.
            appLaunchedByUserOncePref.set(true);
            if (!CrashReporter.shouldBlockDataUsage()) {
                CrashReporter.initCrashHandling();
                AppIndexHelper.initFirebase();
            }
        }
    }
}
