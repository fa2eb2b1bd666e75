/*
 * Answers which behaviour this build and account get: every build check compares the BuildChannel
 * passed to the constructor (BuildChannel.CURRENT by default) with the channel constants, and many
 * tool and logging switches reduce to isInternalBuild, isDevBuild or isAutomationBuild. Feature
 * checks pass two gates in isEnabled. The first is the channel gate: the feature's public flag, or
 * an internal build. The second is the device gate in isFeatureAvailable, which subclasses may
 * override per feature. The only mutable state is the collect status, written by
 * setCollectFeatureStatus and read by the collect getters; no call has to come before the checks.
 */
package com.evernote.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.evernote.Evernote;
import com.evernote.client.BaseAccount;

import app.buildinfo.BuildChannel;
import app.collect2.FeatureStatus;

/**
 * What this build and the current account may use: the build channel (public, beta, internal
 * channels) and the switchable features. A feature is on when its channel rule allows it; an
 * internal build may switch off what the test preferences turn off.
 */
public class FeatureFlags {
    private static final String TAG = "FeatureFlags";

    /** Switchable features; each says whether public builds have it. */
    public enum Feature {
        APP_INDEXING(true),
        AUTO_CAPTURE(true),
        BUSINESS_CARD_CAMERA(true),
        CAMERA(true),
        CAMERA_PDF_CREATION(true),
        CONTEXT(false),
        DALTETRO(true),
        DOCUMENT_PDF_SEARCH(true),
        FINGERPRINT(true),
        IN_NOTE_SEARCH(true),
        LOCATION(true),
        MULTISHOT_CAMERA(true),
        NEW_DRAWER(true),
        OFFLINE_NOTEBOOK(true),
        OPENID_GOOGLE(false),
        PAGE_CAMERA(true),
        PDF_ANNOTATION(true),
        PLUS_TIER(true),
        POST_IT(true),
        PRICING_DEBUG_LOGGING(false),
        PUBLIC_LINKS(true),
        RENAME_THREADS(true),
        RICH_LINKS(true),
        RTE_SYNC_V2(true),
        SMART_LOCK_SAVE(false),
        TYPE_AHEAD_SEARCH(true),
        VIDEO_CAPTURE(true),
        WEB_CLIPPER(true),
        WORK_CHAT(true),
        WORKSPACES(true);

        /**
         * Fixed per constant; in isEnabled, false leaves the feature on only in builds where
         * isInternalBuild is true.
         */
        private final boolean inPublicBuilds;

        Feature(boolean inPublicBuilds) {
            this.inPublicBuilds = inPublicBuilds;
        }

        public boolean isInPublicBuilds() {
            return inPublicBuilds;
        }
    }

    private final BuildChannel channel;
    /**
     * Written by setCollectFeatureStatus and read by the collect getters, possibly on other
     * threads; volatile makes a newly stored status visible to readers without locking. It starts
     * as null.
     */
    private volatile FeatureStatus collectStatus;

    public FeatureFlags() {
        // The no-argument form pins the channel to BuildChannel.CURRENT; the other constructor
        // takes any channel, so a caller can get the answers of another channel.
        this(BuildChannel.CURRENT);
    }

    public FeatureFlags(BuildChannel channel) {
        this.channel = channel;
    }

    /** Nothing to load: the flags are read on demand. Kept for callers that prepare them early. */
    public void init() {
        Log.d(TAG, "init: channel=" + channel);
    }

    // ----------------------------- build channel -----------------------------

    public BuildChannel getChannel() {
        return channel;
    }

    public boolean isInternalBuild() {
        // Whether a channel counts as internal is decided inside BuildChannel rather than by
        // comparing constants like the checks below; many of the switches in this class go through
        // here.
        return channel.isInternalBuild();
    }

    public boolean isInternal() {
        return isInternalBuild();
    }

    public boolean isInternalEnabled() {
        return isInternalBuild();
    }

    public boolean isPublicBuild() {
        return channel == BuildChannel.PUBLIC;
    }

    public boolean isReleaseBuild() {
        return channel == BuildChannel.PUBLIC;
    }

    public boolean isBetaBuild() {
        return channel == BuildChannel.BETA;
    }

    public boolean isPreReleaseBuild() {
        return isBetaBuild();
    }

    public boolean isDevBuild() {
        return channel == BuildChannel.DEV;
    }

    public boolean isDevelopmentBuild() {
        return isDevBuild();
    }

    public boolean isDevelopment() {
        return isDevBuild();
    }

    public boolean isDebugBuild() {
        return isDevBuild();
    }

    public boolean isDebug() {
        return isDevBuild();
    }

    public boolean isDebugMode() {
        return isDevBuild();
    }

    public boolean isCiBuild() {
        return channel == BuildChannel.CI;
    }

    public boolean isAutomationBuild() {
        return channel == BuildChannel.AUTOMATION;
    }

    public boolean isTestBuild() {
        // True for the CI and AUTOMATION channels only; a DEV build is not a test build.
        return isCiBuild() || isAutomationBuild();
    }

    public boolean isTestMode() {
        return isTestBuild();
    }

    public boolean isTestEnvironment() {
        return isTestBuild();
    }

    public boolean isStageMode() {
        return isInternalBuild();
    }

    /** Name of the build channel, as the build-feature test preference shows it. */
    public String getBuildFeatureFlag() {
        return channel.name();
    }

    // ----------------------------- internal tools -----------------------------

    /** True when this build offers the test preferences and their tools. */
    public boolean isEnabled() {
        return isInternalBuild();
    }

    public boolean isFeatureEnabled() {
        return isEnabled();
    }

    public boolean isTestPrefsEnabled() {
        return isEnabled();
    }

    public boolean isTestOptionsEnabled() {
        return isEnabled();
    }

    public boolean isTestingEnabled() {
        return isEnabled();
    }

    public boolean isDrasaNexTestingEnabled() {
        return isEnabled();
    }

    public boolean w() {
        return isEnabled();
    }

    public boolean isDebugLoggingEnabled() {
        // Beta builds get debug logging as well as internal ones, unlike the verbose and query
        // logging switches below, which need an internal build.
        return isInternalBuild() || isBetaBuild();
    }

    public boolean isDebugLogging() {
        return isDebugLoggingEnabled();
    }

    public boolean isDebugEnabled() {
        return isDebugLoggingEnabled();
    }

    public boolean isLoggingEnabled() {
        return isDebugLoggingEnabled();
    }

    public boolean isVerboseLogging() {
        return isInternalBuild();
    }

    public boolean isQueryLoggingEnabled() {
        return isInternalBuild();
    }

    public boolean isFindScriptLoggable() {
        return isInternalBuild();
    }

    public boolean isAppIndexDebugEnabled() {
        return isInternalBuild();
    }

    public boolean isCeCommandEnabled() {
        return isInternalBuild();
    }

    public boolean isThreadCheckEnabled() {
        return isInternalBuild();
    }

    public boolean isStethoEnabled() {
        // Tied to the DEV channel alone, unlike the internal-build switches around it.
        return isDevBuild();
    }

    public boolean isMemoryDumpEnabled() {
        return isInternalBuild();
    }

    public boolean isDbCorruptionBroadcastEnabled() {
        return isInternalBuild();
    }

    public boolean isCrashWebViewEnabled() {
        return isInternalBuild();
    }

    public boolean isRootCheckForced() {
        return false;
    }

    public boolean isAnimationDisabled() {
        // Only the AUTOMATION channel turns animations off; CI builds keep them.
        return isAutomationBuild();
    }

    public boolean tolerateMissingResources() {
        // Inverted on purpose of the check: non-internal builds go on past a missing resource,
        // while internal builds do not tolerate it.
        return !isInternalBuild();
    }

    public boolean useShortCrashWindow() {
        return isInternalBuild();
    }

    public boolean shouldValidatePermissions() {
        return isInternalBuild();
    }

    /** Public builds keep note content out of logs. */
    public boolean allowsContentLogging() {
        return isInternalBuild();
    }

    public boolean isExportDisabled() {
        return false;
    }

    public boolean isResourceExportDisabled() {
        return false;
    }

    public boolean isDownloadDisabled() {
        return false;
    }

    public boolean isInactiveNotificationBlocked(BaseAccount account) {
        return isAutomationBuild();
    }

    /** Internal builds talk to the staging server when the account says so. */
    public boolean useStagingServer(BaseAccount account) {
        return isInternalBuild();
    }

    /**
     * Test hook: with the sync-timeout test preference on (internal builds only), holds the
     * calling sync for timeoutMillis so a slow server can be tried.
     */
    public void setTimeout(boolean enabled, long timeoutMillis) {
        // Needs both the caller's switch and an internal channel; otherwise it returns at once
        // without sleeping.
        if (!enabled || !isInternalBuild()) {
            return;
        }
        try {
            Thread.sleep(timeoutMillis);
        } catch (InterruptedException e) {
            // Restores the interrupt status that the catch cleared, so code higher up on the
            // calling thread still sees the interrupt; the sleep just ends early.
            Thread.currentThread().interrupt();
        }
    }

    // ----------------------------- features -----------------------------

    /**
     * Whether the feature can be used on this device by the account (null: the current one).
     * Subclasses answer per feature; this base allows what the channel allows, and the camera
     * features only with a camera.
     */
    public boolean isFeatureAvailable(Context context, Feature feature, BaseAccount account) {
        // Only the camera features have a device rule in this base; every other feature is
        // available.
        switch (feature) {
            case CAMERA:
            case MULTISHOT_CAMERA:
            case PAGE_CAMERA:
            case POST_IT:
            case BUSINESS_CARD_CAMERA:
            case VIDEO_CAPTURE:
            case AUTO_CAPTURE:
                // A null context skips the hardware check and counts as available, so
                // isEnabled(null, CAMERA, account) on a public build returns true; with a context,
                // a device without any camera gets false.
                return context == null || isCameraAvailable(context);
            default:
                return true;
        }
    }

    public boolean isFeatureAvailableFor(Feature feature, BaseAccount account) {
        // Passes the application context, so camera features always get the hardware check here.
        return isFeatureAvailable(Evernote.getAppContext(), feature, account);
    }

    public boolean isFeatureAvailableForAnyAccount(Feature feature) {
        // Returns true at the first account for which the feature is available; an empty account
        // list gives false.
        for (BaseAccount account : AppComponents.accountManager().getAccounts(false)) {
            if (isFeatureAvailableFor(feature, account)) {
                return true;
            }
        }
        return false;
    }

    public boolean isFeatureAvailableForAllAccounts(Feature feature) {
        // Records that the loop saw at least one account, so an empty account list answers false
        // instead of a vacuous true; a single unavailable account ends the loop with false.
        boolean any = false;
        for (BaseAccount account : AppComponents.accountManager().getAccounts(false)) {
            if (!isFeatureAvailableFor(feature, account)) {
                return false;
            }
            any = true;
        }
        return any;
    }

    /** The channel allows the feature and it is available to the account here. */
    public boolean isEnabled(Context context, Feature feature, BaseAccount account) {
        // A null feature gives false. Example: CONTEXT is built with false, so on a public build
        // it is off whatever the device; on an internal build it falls through to
        // isFeatureAvailable, which allows it. CAMERA is public but still needs a camera when a
        // context is given.
        return feature != null && (feature.isInPublicBuilds() || isInternalBuild())
                && isFeatureAvailable(context, feature, account);
    }

    public boolean isEnabled(Feature feature) {
        // Passes a null account, which the contract of isFeatureAvailable reads as the current
        // account.
        return isEnabled(Evernote.getAppContext(), feature, null);
    }

    public boolean isEnabled(Feature feature, BaseAccount account) {
        return isEnabled(Evernote.getAppContext(), feature, account);
    }

    public boolean isFeatureEnabled(Feature feature) {
        return isEnabled(feature);
    }

    public boolean isFeatureEnabled(Feature feature, BaseAccount account) {
        return isEnabled(feature, account);
    }

    public boolean isFeatureEnabled(Context context, Feature feature, BaseAccount account) {
        return isEnabled(context, feature, account);
    }

    /**
     * Despite its name, this two-argument overload goes through isEnabled and so applies the
     * channel gate, unlike the three-argument isFeatureAvailable.
     */
    public boolean isFeatureAvailable(Feature feature, BaseAccount account) {
        return isEnabled(feature, account);
    }

    public boolean isSupported(Feature feature, BaseAccount account) {
        return isEnabled(feature, account);
    }

    public boolean isCurrentAccountEnabled() {
        // Each of these three account checks fetches the active or default account anew and
        // answers false when there is none.
        BaseAccount account = AppComponents.accountManager().getActiveAccountOrDefault();
        return account != null && account.info().isLoggedIn();
    }

    public boolean isBusiness() {
        BaseAccount account = AppComponents.accountManager().getActiveAccountOrDefault();
        return account != null && account.isBusinessLoggedIn();
    }

    public boolean isPremium() {
        BaseAccount account = AppComponents.accountManager().getActiveAccountOrDefault();
        return account != null && account.info().isPremiumServiceLevel();
    }

    public boolean hasSnippets() {
        return true;
    }

    public boolean hasLimitedSnippets() {
        return false;
    }


    // ----------------------------- more build and device checks -----------------------------

    public boolean isInternalOrDebug() {
        return isInternalBuild();
    }

    public boolean isNonProductionBuild() {
        // True for every channel that is neither PUBLIC nor BETA, such as DEV, CI and AUTOMATION.
        return !isPublicBuild() && !isBetaBuild();
    }

    public boolean isStagingBuild() {
        return false;
    }

    public boolean isFlowBuild() {
        return false;
    }

    public boolean isLegacyDevice() {
        return false;
    }

    public boolean isChromiumDevice() {
        return Evernote.getAppContext().getPackageManager().hasSystemFeature("org.chromium.arc.device_management");
    }

    public boolean isStagingAccount(BaseAccount account) {
        return false;
    }

    public boolean isAccountEligible(BaseAccount account) {
        return false;
    }

    public boolean hasCachedProfile() {
        return false;
    }

    public boolean hasCachedSession() {
        return false;
    }

    public boolean hasMicrophone(Context context) {
        // A null context answers false here, whereas hasSystemFeature and hasCamera need a
        // non-null context.
        return context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
    }

    public boolean hasSystemFeature(Context context, String feature) {
        return context.getPackageManager().hasSystemFeature(feature);
    }

    public boolean isCameraFeatureUsable(Context context) {
        return hasCamera(context);
    }

    public boolean isMultishotCameraEnabled(Context context) {
        return isCameraAvailable(context);
    }

    /** Test hook: holds the calling thread when enabled in a non-production build. */
    public void sleepForTesting(boolean enabled, long millis) {
        if (enabled && isNonProductionBuild()) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public void sleepForTestingDelay(long millis) {
        // Passes isInternalBuild as the switch, so the thread sleeps only when the channel is
        // internal and also neither PUBLIC nor BETA.
        sleepForTesting(isInternalBuild(), millis);
    }

    // ----------------------------- device -----------------------------

    public boolean hasCamera(Context context) {
        // FEATURE_CAMERA_ANY counts front, back and external cameras, so a device with only a
        // front camera still has one here.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    public boolean isCameraAvailable(Context context) {
        return hasCamera(context);
    }

    public boolean hasRequiredPermissions(Context context) {
        // Below API 23 permissions are granted at install, so only newer systems check the CAMERA
        // runtime permission; checkSelfPermission exists only from API 23, which the version test
        // also guards.
        return Build.VERSION.SDK_INT < 23
                || context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isBusinessCardsEnabled(Context context) {
        // Goes through the full isEnabled, so a public build needs the public flag of
        // BUSINESS_CARD_CAMERA and, with this context, a camera.
        return isEnabled(context, Feature.BUSINESS_CARD_CAMERA, null);
    }

    // ----------------------------- collect -----------------------------

    /** Last status the collect feature reported, or null when none is known yet. */
    public FeatureStatus getCollectFeatureStatus() {
        return collectStatus;
    }

    public FeatureStatus getStatus() {
        return collectStatus;
    }

    public void setCollectFeatureStatus(FeatureStatus status) {
        this.collectStatus = status;
    }

    public boolean isCollectEnabled() {
        return isCollectAvailable();
    }

    public boolean isCollectAvailable() {
        // True only while no status has been recorded; once setCollectFeatureStatus stores a
        // non-null status, this and the two methods delegating to it return false until null is
        // set again.
        return collectStatus == null;
    }

    public boolean isCollectEligible() {
        return isCollectAvailable();
    }
}
