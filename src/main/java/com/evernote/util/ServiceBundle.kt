/*
 * Answers feature-availability questions by combining build type, account tier and region, remote
 * GTM toggles, device hardware and preferences. isFeatureAvailable is the central switch.
 * isFeatureAvailableFor, isFeatureAvailableForAnyAccount and isFeatureAvailableForAllAccounts all
 * route through it with the app context. Camera and microphone presence are cached: cameraState is
 * kept per instance, while microphoneState lives in the companion and is shared by all instances.
 * Both use 0 for unchecked, 1 for present and 2 for absent. biometricsManager must be assigned
 * before FINGERPRINT is queried, since it is lateinit.
 */
package com.evernote.util

import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import androidx.annotation.VisibleForTesting
import buildinfo.BuildInfo
import cache.ProfileCache
import cache.SessionCache
import app.collect2.FeatureStatus
import services.ServiceLocator
import com.evernote.AppPreferences
import com.evernote.AppPreferences2
import com.evernote.Evernote
import com.evernote.EvernoteComponent
import com.evernote.android.firebase.PlayServicesChecker
import com.evernote.android.ui.pinlock.biometrics.BiometricsManager
import com.evernote.client.BaseAccount
import com.evernote.client.BootstrapManager
import com.evernote.client.gtm.GtmFeature
import threading.MainThreadFinderHolder
import logging.Logger2
class ServiceBundle(
    context: Context,
    mainThreadFinderHolder: MainThreadFinderHolder,
    private val playServicesChecker: PlayServicesChecker
) : FeatureFlags() {

    // camera feature state
    private var cameraState = 0

    /**
     * Must be set before the FINGERPRINT branch runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    @VisibleForTesting
    lateinit var biometricsManager: BiometricsManager

    override fun isFeatureAvailable(
        context: Context,
        feature: FeatureFlags.Feature,
        requestedAccount: BaseAccount?
    ): Boolean {
        // A null account falls back to the active or default account, so every branch below has an
        // account to read.
        val account = requestedAccount ?: AppComponents.accountManager().activeAccountOrDefault
        when (feature) {
            // All three must hold: the GTM toggle, Play Services support and a non-China account.
            FeatureFlags.Feature.APP_INDEXING ->
                return (GtmFeature.Feature.APP_INDEXING.isEnabled() && playServicesChecker.getAvailability().supported && !account.info().isChinaRegion())
            FeatureFlags.Feature.OPENID_GOOGLE -> {
                // This is the ui.helper BootstrapManager, not the client BootstrapManager imported
                // above.
                val isChinaProfile =
                    com.evernote.ui.helper.BootstrapManager.getInstance().isChinaBuild()
                val hasPlayServices = playServicesChecker.getAvailability().supported
                val isOpenIdAvailable = !isChinaProfile && hasPlayServices
                logger.info("isOpenIdAvailable = $isOpenIdAvailable, isChinaProfile = $isChinaProfile, hasPlayServices = $hasPlayServices", null)
                return isOpenIdAvailable
            }
            FeatureFlags.Feature.PLUS_TIER -> {
                // Either the account tier or the GTM toggle alone enables PLUS_TIER.
                val isTouchedActiveTest = GtmFeature.Feature.PLUS_TIER.isEnabled()
                return account.info().isPlusOrAbove() || isTouchedActiveTest
            }
            FeatureFlags.Feature.RTE_SYNC_V2 -> return GtmFeature.Feature.RTE_SYNC_V2.isEnabled()
            // These three features share one rule: a Premium or higher account.
            FeatureFlags.Feature.DOCUMENT_PDF_SEARCH,
            FeatureFlags.Feature.PDF_ANNOTATION,
            FeatureFlags.Feature.CONTEXT -> return account.info().isPremiumOrAbove()
            FeatureFlags.Feature.SMART_LOCK_SAVE ->
                return (isInternalOrDebug() && !account.info().isChinaRegion())
            FeatureFlags.Feature.OFFLINE_NOTEBOOK -> return account.info().isPlusOrAbove()
            // Debug builds skip the account checks; the camera is required in every case.
            // Otherwise the account needs Plus or above and at least one verified device promo.
            // For example, a Plus account with no verified promo gives false.
            FeatureFlags.Feature.VIDEO_CAPTURE -> {
                val info = account.info()
                val capture = isCameraAvailable(context)
                var canUse: Boolean
                if (isDebugBuild()) {
                    canUse = true
                } else if (info != null) {
                    canUse = info.isPlusOrAbove()
                    val promoDebug = PromoHandler.DEBUG
                    val codes = PromoCodeManager.getInstance(context).devicePromos
                    var installedPromo = false
                    // Stops at the first verified promo; an empty list leaves installedPromo
                    // false.
                    for (code in codes) {
                        if (code.isCheckVerified) {
                            installedPromo = true
                            break
                        }
                    }
                    // Non-short-circuit boolean and; both sides are already computed.
                    canUse = canUse and installedPromo
                } else {
                    canUse = false
                }
                return capture and canUse
            }
            FeatureFlags.Feature.CAMERA -> return checkCamera(context)
            FeatureFlags.Feature.BUSINESS_CARD_CAMERA -> {
                // Needs the camera system feature on a device that is not the listed Amazon model.
                return (hasCameraFeature(context)) && !isAmazonKindle
            }
            FeatureFlags.Feature.DALTETRO -> return true
            FeatureFlags.Feature.PAGE_CAMERA -> return (hasCameraFeature(context)) && !isAmazonKindle
            // Uses the app context, and the result is cached in cameraState after the first check.
            FeatureFlags.Feature.MULTISHOT_CAMERA -> return isCameraAvailable(Evernote.getAppContext())
            FeatureFlags.Feature.TYPE_AHEAD_SEARCH -> return true
            FeatureFlags.Feature.WEB_CLIPPER -> return true
            FeatureFlags.Feature.FINGERPRINT -> return biometricsManager.supported()
            FeatureFlags.Feature.NEW_DRAWER -> return true
            FeatureFlags.Feature.PRICING_DEBUG_LOGGING -> return true
            FeatureFlags.Feature.LOCATION -> {
                // Returns false only when neither GPS nor network is both present and enabled. For
                // example, GPS disabled with network enabled gives true.
                val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
                if ((lm!!.getProvider(LocationManager.GPS_PROVIDER) == null || !lm.isProviderEnabled(
                        LocationManager.GPS_PROVIDER
                    )) &&
                    (lm.getProvider(LocationManager.NETWORK_PROVIDER) == null || !lm.isProviderEnabled(
                        LocationManager.NETWORK_PROVIDER
                    ))
                ) {
                    return false
                }
                return true
            }
            FeatureFlags.Feature.IN_NOTE_SEARCH -> return true
            FeatureFlags.Feature.POST_IT -> return (hasCameraFeature(context)) && !isAmazonKindle
            FeatureFlags.Feature.RICH_LINKS -> {
                val webViewComponent =
                    ServiceLocator.getComponent(context, EvernoteComponent::class.java)
                        .getWebViewComponent()
                // The editor setting, Play Services support and a non-China account must all hold.
                val useTalroLinPrefValue = webViewComponent.editorSettings.isCe
                val hasPlayServices = playServicesChecker.getAvailability().supported
                val isChina = account.info().isChinaRegion()
                // The inputs are logged only in production builds, because the check is negated.
                if (!isNonProductionBuild()) {
                    logger.info(
                        "isFeatureAvailable - RICH_LINKS - useTalroLinPrefValue = " +
                                "$useTalroLinPrefValue; hasPlayServices = $hasPlayServices; isChina $isChina",
                        null
                    )
                }
                return (useTalroLinPrefValue && hasPlayServices && !isChina)
            }
            FeatureFlags.Feature.CAMERA_PDF_CREATION -> return !isFlowBuild()
            // Needs a Premium or Business account plus either the forced test preference or
            // spacesEnabled set to true. An exception while reading the preferences leaves the
            // result false.
            FeatureFlags.Feature.WORKSPACES -> {
                var supported = false
                if (account.isPremiumOrBusiness) {
                    try {
                        if (AppPreferences.TestPreferences.forceEnableWorkspaces.value() ||
                            AppComponents.prefs().spacesEnabled().value() == true
                        ) {
                            supported = true
                        }
                    } catch (e: Exception) {
                        logger.error("isFeatureAvailable: encountered exception:$e", null)
                    }
                }
                return supported
            }
            FeatureFlags.Feature.PUBLIC_LINKS -> return !account.info().isChinaRegion()
            FeatureFlags.Feature.AUTO_CAPTURE -> return true
            else -> return false
        }
    }

    /**
     * True for debug or staging builds, as read from BuildInfo.
     */
    override fun isInternalOrDebug(): Boolean {
        return isDebugBuild() || isStagingBuild()
    }

    private fun hasCameraFeature(context: Context): Boolean {
        return context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)
    }

    /**
     * Needs an exact, case-sensitive "Amazon" manufacturer and a model in the one-entry list. So
     * Amazon with KFTT gives true, and any other Amazon model gives false.
     */
    private val isAmazonKindle: Boolean
        get() {
            val isAmazonDevice =
                Build.MANUFACTURER.equals("Amazon")

            // A new list is built on every access to this property.
            val isFireTablet = object : ArrayList<String>() {
                init {
                    add("KFTT")
                }
            }.contains(Build.MODEL)

            return isAmazonDevice && isFireTablet
        }

    /**
     * Emulators on automation builds report no camera. Otherwise any of the back, front or
     * any-camera features counts.
     */
    private fun checkCamera(context: Context): Boolean {
        // automation builds on an emulator report no camera
        if (isAutomationBuild() && CrashReporter.isEmulator()) {
            return false
        }
        val packageManager = context.packageManager
        return (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)
                || packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)
                || packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY))
    }

    override fun isLegacyDevice(): Boolean = false

    override fun isFlowBuild(): Boolean {
        return BuildInfo.getInstance(Evernote.getAppContext()).isFlowBuild()
    }

    override fun isAutomationBuild(): Boolean {
        // Compares the BUILD_TYPE value from BuildInfo with the literal "automation".
        return "automation" == BuildInfo.getInstance(Evernote.getAppContext()).getValue(BuildInfo.BuildInfoKey.BUILD_TYPE)
    }

    override fun getCollectFeatureStatus(): FeatureStatus? {
        return AppComponents.collectAvailableHelper().currentStatus()
    }

    override fun sleepForTesting(enabled: Boolean, millis: Long) {
        try {
            // Sleeps only in debug or staging builds and only when enabled. Any exception,
            // including an interrupt, is swallowed.
            if ((isDebugBuild() || isStagingBuild()) && enabled) {
                logger.debug("sleepForTesting - called from: " + CrashReporter.getCallerStackTrace(6), null)
                Thread.sleep(millis)
            }
        } catch (e: Exception) {
        }
    }

    override fun isStagingBuild(): Boolean {
        return BuildInfo.getInstance(Evernote.getAppContext()).isStagingBuild()
    }

    override fun isChromiumDevice(): Boolean {
        // Either a "chromium" manufacturer (case ignored) or the ARC device-management system
        // feature makes this true.
        val manufacturer = Build.MANUFACTURER
        return ((manufacturer != null && "chromium".equals(
            manufacturer,
            ignoreCase = true
        ))
                || Evernote.getAppContext().packageManager.hasSystemFeature("org.chromium.arc.device_management"))
    }

    /**
     * 目前是否启用了相机功能，false 是已经禁用了相机
     */
    override fun isCameraAvailable(context: Context): Boolean {
        // The first call runs checkCamera and caches the answer. Later calls ignore their context
        // and return the cached value.
        if (cameraState == 0) {
            if (checkCamera(context)) {
                cameraState = 1
            } else {
                cameraState = 2
            }
        }
        return cameraState == 1
    }

    /**
     * Reads serviceHost from the account; a null account or a failure leaves viewMode null. With
     * no host, only the bootstrap override URL is checked, and the preference below is never
     * reached. A host containing "stage" or "app.preprod" gives true. Any other host falls through
     * to the test preference.
     */
    override fun isStagingAccount(account: BaseAccount?): Boolean {
        // uses view_mode to determine build environment
        var viewMode: String? = null
        try {
            viewMode = account!!.info().serviceHost
        } catch (e: Exception) {
        }

        // check bootstrap file as last resort
        if (viewMode == null) {
            val bootstrapOverrides = BootstrapManager.loadBootstrapOverrides()
            if (bootstrapOverrides != null && bootstrapOverrides.intlUrl != null) {
                if (bootstrapOverrides.intlUrl.contains("stage") || bootstrapOverrides.intlUrl.contains(
                        "app.preprod"
                    )
                ) {
                    return true
                }
            }
            return false
        } else if (viewMode.contains("stage") || viewMode.contains("app.preprod")) {
            return true
        }

        // check bootstrap pref
        val bootstrapOverride = AppPreferences.TestPreferences.forceUseDifferentService.value()
        // The preference must parse to the integer 7 for true.
        if (bootstrapOverride != null
            && 7 == Integer.parseInt(bootstrapOverride)
        ) {
            return true
        }
        return false
    }

    override fun hasMicrophone(context: Context?): Boolean {
        // Cached in the companion, so the context is only dereferenced on the first call across
        // all instances.
        when (microphoneState) {
            1 -> return true
            2 -> return false
            else -> {
                microphoneState = if (context!!.packageManager.hasSystemFeature(PackageManager.FEATURE_MICROPHONE)) 1 else 2
                return microphoneState == 1
            }
        }
    }
    override fun isFeatureAvailableFor(
        feature: FeatureFlags.Feature,
        account: BaseAccount?
    ): Boolean {
        // Always evaluates with the app context rather than a caller's context.
        return isFeatureAvailable(Evernote.getAppContext(), feature, account)
    }
    override fun sleepForTestingDelay(millis: Long) {
        // The slow-HTTP test preference decides whether the sleep happens.
        sleepForTesting(AppPreferences.TestPreferences.testpHttpSlow.value(), millis)
    }

    override fun hasCachedProfile(): Boolean {
        return ProfileCache.current() != null
    }

    override fun isMultishotCameraEnabled(context: Context): Boolean {
        // Defaults to true when the preference was never written.
        return AppPreferences2
            .getAppPreferences(context)
            .getBoolean("ENABLE_MULTISHOT_CAMERA", true)
    }

    override fun isTestBuild(): Boolean {
        return BuildInfo.getInstance(Evernote.getAppContext()).isTestBuild()
    }

    override fun isDebugBuild(): Boolean {
        return BuildInfo.getInstance(Evernote.getAppContext()).isDebugBuild()
    }

    override fun isCameraFeatureUsable(context: Context): Boolean {
        return hasCameraFeature(context) && !isAmazonKindle
    }

    override fun hasSystemFeature(context: Context, feature: String): Boolean {
        return context.packageManager.hasSystemFeature(feature)
    }

    override fun isAccountEligible(account: BaseAccount?): Boolean {
        // Every account is reported as not eligible.
        return false
    }

    override fun isNonProductionBuild(): Boolean {
        // True for any of the debug, automation or staging builds.
        return (isDebugBuild() ||
                isAutomationBuild() ||
                isStagingBuild())
    }

    override fun hasCachedSession(): Boolean {
        return SessionCache.current() != null
    }

    override fun isFeatureAvailableForAnyAccount(feature: FeatureFlags.Feature): Boolean {
        // Returns true at the first account that passes; with no accounts it returns false.
        for (account in AppComponents.accountManager().getAccounts(false)) {
            if (isFeatureAvailableFor(feature, account)) {
                return true
            }
        }
        return false
    }

    override fun isFeatureAvailableForAllAccounts(feature: FeatureFlags.Feature): Boolean {
        // Returns false at the first account that fails. An empty account list also gives false,
        // because result only turns true after a passing account. For example, two passing
        // accounts give true.
        var result = false
        for (account in AppComponents.accountManager().getAccounts(false)) {
            if (!isFeatureAvailableFor(feature, account)) {
                return false
            }
            result = true
        }
        return result
    }

    companion object {
        /**
         * Tagged with the FeatureFlags simple name rather than this class.
         */
        private val logger: Logger2 = Logger2(FeatureFlags::class.java.simpleName, null)

        // microphone feature state, shared by all instances
        private var microphoneState = 0
    }
}
