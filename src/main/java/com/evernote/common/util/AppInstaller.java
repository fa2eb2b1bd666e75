/*
 * Maps a fixed set of apps to package names and build-property blocks, and turns properties read
 * through BuildInfo into view intents or direct downloads. Url lookups try the RELEASE flavor
 * first and fall back to BASE, treating empty values as missing. Installs go through
 * InstallAppThread, which calls findAppUrl, then sendViewIntent or downloadDirectly. Failures are
 * logged and shown to the user as a toast posted to the main looper through ToastRunnable.
 */
package com.evernote.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.obnevio.evertask.R;

import buildinfo.BuildInfo;
import logging.Logger2;
import lookup.LookupFile;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens product urls of apps or downloads them directly.
 *
 */
public class AppInstaller {

    public static final int DEFAULT_VALUE = 0;

    /**
     * Each constant pairs a package name with the BuildInfo.PropApp that selects its block of
     * build properties. Broadcasts carry these ordinals as integers, so reordering the constants
     * changes which app a given integer names.
     */
    public static enum EvernoteApp {
        EVERNOTE("com.evernote", BuildInfo.PropApp.EVERNOTE),
        EVERNOTE_WIDGET("com.evernote.widget", BuildInfo.PropApp.EVERNOTE_WIDGET),
        FOOD("com.evernote.food", BuildInfo.PropApp.FOOD),
        HELLO("com.evernote.hello", BuildInfo.PropApp.HELLO),
        DALTETRO("com.evernote.daltetro", BuildInfo.PropApp.DALTETRO),
        SKITCHDEV("com.evernote.daltetro.dev", BuildInfo.PropApp.SKITCHDEV),
        SKITCHBETA("com.evernote.daltetro.beta", BuildInfo.PropApp.SKITCHBETA),
        SKITCHWORLD("com.evernote.daltetro.world", BuildInfo.PropApp.SKITCHWORLD),
        OFFICE_SUITE("com.mobisystems.editor.office_with_reg", BuildInfo.PropApp.OFFICE_SUITE);

        private final String packageName;
        private final BuildInfo.PropApp propApp;

        private EvernoteApp(final String packageName, final BuildInfo.PropApp propApp) {
            this.packageName = packageName;
            this.propApp = propApp;
        }

        public String getPackageName() {
            return packageName;
        }

        public BuildInfo.PropApp getPropApp() {
            return propApp;
        }

        /**
         * Matches by exact string content. Returns null for a null or empty name, and for a name
         * that belongs to no constant.
         */
        public static EvernoteApp packageNameToApp(final String packageName) {
            if(TextUtils.isEmpty(packageName)) {
                return null;
            }
            for(EvernoteApp app : EvernoteApp.values()) {
                if(app.getPackageName().contentEquals(packageName)) {
                    return app;
                }
            }
            return null;
        }

        /**
         * Maps an ordinal back to its constant, for example 4 gives DALTETRO. Any value outside 0 to
         * 8, including negatives, throws instead of returning null.
         */
        public static EvernoteApp intToApp(int val) throws IllegalArgumentException {
            EvernoteApp returnVal = null;

            for(EvernoteApp app : EvernoteApp.values()) {
                if(app.ordinal() == val) {
                    returnVal = app;
                    break;
                }
            }

            if(returnVal == null) {
                throw new IllegalArgumentException("Unknown/bad app value: " + val);
            }

            return returnVal;
        }
    }

    private final static Map<EvernoteApp, String> appVersions =
            new HashMap<>();

    public static String prepareApp(Context context, final EvernoteApp app) {
        if(app == EvernoteApp.DALTETRO) {
            app.getPackageName();
            EvernoteApp.SKITCHDEV.getPackageName();
            EvernoteApp.SKITCHBETA.getPackageName();
            EvernoteApp.SKITCHWORLD.getPackageName();
        } else {
            AppInstaller.isInstallable(context, app);
        }

        return null;
    }

    /**
     * Reads one property for the app's PropApp under the given flavor from the BuildInfo
     * singleton; callers decide what an empty result means.
     */
    private static String lookupAppUrl(Context context, BuildInfo.Flavor flavor, EvernoteApp evernoteApp, BuildInfo.PropKey key) {
        BuildInfo buildInfo = BuildInfo.getInstance(context);
        return buildInfo.getPropertyValue(flavor, evernoteApp.getPropApp(), key);
    }

    /**
     * The uri is the base search url with trackingId appended with no separator or encoding. For
     * example, a base ending in "q=" and id "abc" give "...q=abc". Returns null when neither
     * RELEASE nor BASE has a non-empty value.
     */
    public static Intent getSearchIntent(Context context, String trackingId) {
        Intent intent = null;
        BuildInfo buildInfo = BuildInfo.getInstance(context);
        BuildInfo.BuildInfoKey key = BuildInfo.BuildInfoKey.BASE_SEARCH_URI;

        //check release flavor
        String baseSearchUrl = buildInfo.getKeyValue(BuildInfo.Flavor.RELEASE, key);
        if(TextUtils.isEmpty(baseSearchUrl)) {
            //fall back to base flavor
            baseSearchUrl = buildInfo.getKeyValue(BuildInfo.Flavor.BASE, key);
            if(TextUtils.isEmpty(baseSearchUrl)) {
                // Turns an empty string into null, so the single null check below covers both
                // cases.
                baseSearchUrl = null;
            }
        }

        if(baseSearchUrl != null) {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(baseSearchUrl + trackingId));
        }

        return intent;
    }


    /**
     * The result stays -1 when getPackageInfo throws NameNotFoundException or returns null;
     * otherwise it is the installed versionCode.
     */
    public static int getAppVersionCode(Context context, final EvernoteApp app) {
        PackageManager pm = context.getPackageManager();
        int versionCode = -1;
        String packageName = prepareApp(context, app);
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            if(packageInfo != null) {
                versionCode = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        return versionCode;
    }

    /**
     * RELEASE wins over BASE. An empty RELEASE value counts as absent, so BASE is still consulted,
     * and null means neither flavor has a non-empty value. It is package-private so
     * InstallAppThread can share this lookup.
     */
    static String findAppUrl(Context context, final EvernoteApp app, final BuildInfo.PropKey key) {
        String appUrl = lookupAppUrl(context, BuildInfo.Flavor.RELEASE, app, key);
        if(!TextUtils.isEmpty(appUrl)) {
            return appUrl;
        }

        appUrl = lookupAppUrl(context, BuildInfo.Flavor.BASE, app, key);
        if(!TextUtils.isEmpty(appUrl)) {
            return appUrl;
        }
        return null;
    }

    /**
     * Returns the first constant whose PropApp is the one BuildInfo was built for. It is null when
     * BuildInfo has no app or no constant uses that PropApp. The receiver compares broadcast
     * ordinals against this value.
     */
    public static EvernoteApp getCurrentApp(Context context) {
        EvernoteApp currentApp = null;
        BuildInfo buildInfo = BuildInfo.getInstance(context);
        if(buildInfo.app != null) {

            final BuildInfo.PropApp propApp = buildInfo.app;
            for(EvernoteApp app : EvernoteApp.values()) {
                if(app.getPropApp() == propApp) {
                    currentApp = app;
                    break;
                }
            }
        }
        return currentApp;
    }

    /**
     * Reads from the build entry of the running app rather than of a given constant, so it needs
     * no matching EvernoteApp. Returns null when there is no app, no entry for the flavor, or no
     * such property.
     */
    private static String getCurrentAppProperty(Context context, BuildInfo.Flavor flavor, final BuildInfo.PropKey key) {
        BuildInfo buildInfo = BuildInfo.getInstance(context);
        if(buildInfo.app != null) {
            BuildInfo.BuildEntry entry = buildInfo.findEntry(flavor, buildInfo.app);
            return entry != null ? entry.properties.getProperty(key.getPropString()) : null;
        }
        return null;
    }

    /**
     * Get an Intent to start an intent for rating an app
     *
     * @param app
     * @return null if the rating url is null or blank
     */
    public static Intent getRateIntent(Context context, final EvernoteApp app) {
        Intent rateIntent = null;
        // Uses the RATE_URI key with the same RELEASE-then-BASE fallback that installs use.
        final String productUrl = findAppUrl(context, app, BuildInfo.PropKey.RATE_URI);

        if(!TextUtils.isEmpty(productUrl)) {
            rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(productUrl));
        }
        return rateIntent;
    }

    /**
     * Opens the product uri set in properties for the app, or falls back to direct download,
     * on a background thread.
     *
     * @param app
     */
    public static void installApp(Context context, final EvernoteApp app) {
        // With no UrlFilter, the thread uses the product url unchanged.
        InstallAppThread installThread = new InstallAppThread(app, context, null);
        installThread.start();
    }

    public static boolean isInstallable(Context context, final EvernoteApp app) {
        if(app == EvernoteApp.DALTETRO) {
            app.getPackageName();
            EvernoteApp.SKITCHDEV.getPackageName();
            EvernoteApp.SKITCHBETA.getPackageName();
            return false;
        } else {
            app.getPackageName();
            return false;
        }
    }

    /**
     * It is package-private so InstallAppThread opens product urls with the same error handling.
     */
    static void sendViewIntent(Context context, final String marketUri) {
        Logger2.info("sendViewIntent = " + marketUri);
        try {
            // NEW_TASK is needed because the context may not be an Activity, such as the
            // receiver's context. Any failure, such as no activity to handle the uri, is logged
            // and shown as a toast.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri)).setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch(Exception e) {
            Logger2.error(e, "Failed - could not open " + marketUri);
            final Context appContext = context.getApplicationContext();
            String errorMessage = context.getString(R.string.cmn_failed_to_install_app);
            // Posting to the application's main looper lets the toast appear even when this runs
            // on a worker thread, as it does from InstallAppThread.
            new Handler(appContext.getMainLooper()).post(new ToastRunnable(appContext, errorMessage));
        }
    }

    /**
     * Only the BASE flavor is consulted for the lookup url. Any exception while building the
     * LookupFile or reading its url ends in a toast. A non-empty download url is opened through
     * sendViewIntent, which handles its own failures. An empty download url opens nothing and
     * shows no toast, because errorMessage stays null.
     */
    public static void downloadDirectly(Context context, EvernoteApp app) {
        Logger2.info("try to download app " + app + " using direct download mechanism");
        String lookupUrl = lookupAppUrl(context, BuildInfo.Flavor.BASE, app, BuildInfo.PropKey.DIRECT_DOWNLOAD_LOOKUP_URL);
        if(!TextUtils.isEmpty(lookupUrl)) {
            String errorMessage = null;
            try {
                final LookupFile lookupFile = new LookupFile(lookupUrl);
                if(!TextUtils.isEmpty(lookupFile.getDownloadUrl())) {
                    sendViewIntent(context, lookupFile.getDownloadUrl());
                }
            } catch(Exception e) {
                Logger2.error(e, "Failed - exception while reading the direct download lookup file");
                errorMessage = context.getString(R.string.cmn_failed_to_install_app);
            }
            if(errorMessage != null) {
                final Context appContext = context.getApplicationContext();
                new Handler(appContext.getMainLooper()).post(new ToastRunnable(appContext, errorMessage));
            }
        } else {
            Logger2.info("Failed - didn't find an direct download lookup url in properties");
            final Context appContext = context.getApplicationContext();
            String errorMessage = context.getString(R.string.cmn_failed_to_install_app);
            new Handler(appContext.getMainLooper()).post(new ToastRunnable(appContext, errorMessage));
        }
    }

    /**
     * Opens the running app's PRODUCT_URI, looking in RELEASE and then BASE. Without one, it falls
     * back to downloadDirectly for the current app on a new thread, so the lookup runs off the
     * caller's thread.
     */
    public static void updateCurrentApp(Context context) {
        Logger2.info("updateCurrentApp");
        String appUrl = getCurrentAppProperty(context, BuildInfo.Flavor.RELEASE, BuildInfo.PropKey.PRODUCT_URI);
        if(TextUtils.isEmpty(appUrl)) {
            //check base flavor
            appUrl = getCurrentAppProperty(context, BuildInfo.Flavor.BASE, BuildInfo.PropKey.PRODUCT_URI);
            if(TextUtils.isEmpty(appUrl)) {
                appUrl = null;
            }
        }

        if(!TextUtils.isEmpty(appUrl)) {
            sendViewIntent(context, appUrl);
        } else {
            //try using the direct lookup address
            final Context appContext = context;
            Thread downloadDirectlyThread = new Thread() {
                @Override
                public void run() {
                    final EvernoteApp app = getCurrentApp(appContext);
                    downloadDirectly(appContext, app);
                }
            };
            downloadDirectlyThread.start();
        }

    }
}
