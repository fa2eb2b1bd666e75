/*
 * Builds and hands out the app-wide objects behind EvernoteComponent. Most objects are Kotlin lazy
 * properties, made on first access and then reused for the life of this instance; context,
 * releaseType, mainScheduler and callable are read again on each access. The getters return those
 * shared instances, and the inject and visit methods copy them into framework-created activities,
 * receivers, services and providers. Objects depend on each other (accountManager needs
 * channelRegistrar, storagePaths and authCookieManager), so the first access of one builds its
 * whole chain. accountComponentFactory yields a fresh factory per read, whose setAccount must come
 * before build.
 */
package com.evernote

import android.app.Application
import android.content.Context
import android.os.Build
import app.account.resolve.AccountResolver
import app.buildinfo.BuildChannel
import app.connectivity.ConnectivityMonitor
import app.connectivity.ConnectivityStatus
import app.inject.ActivityManagerProvider as ActivityManagerFactory
import app.logging.LogFilesProvider
import app.logging.LogManager
import app.logging.ProcessLogFactory
import app.platform.time.Clock
import app.platform.time.FileMimeTypeResolver
import app.platform.time.MimeTypeResolver
import app.platform.time.SystemClock2
import app.platform.time.UuidGenerator
import app.resource.lookup.ResourceLookup
import app.resource.lookup.SharingIntentHelper
import app.resource.lookup.SharingResourceResolver
import accountstore.AccountStore
import files.FileUriProvider
import com.evernote.android.account.AccountAppStartedReceiver
import com.evernote.android.arch.appstart.ActivityManagerProvider
import com.evernote.android.arch.appstart.ProcessProvider
import com.evernote.android.arch.appstart.ProcessType
import com.evernote.android.arch.appstart.VersionCodeTracker
import com.evernote.android.ce.webview.CeWebView
import com.evernote.android.ce.webview.ScheduledWebViewCreator
import com.evernote.android.ce.webview.WebViewVersionChecker
import com.evernote.android.experiment.AllocationTracker
import com.evernote.android.experiment.RemoteConfigPrefsFactory
import com.evernote.android.experiment.firebase.FirebaseExperimentCoordinator
import com.evernote.android.experiment.firebase.RemoteConfigProvider
import com.evernote.android.firebase.PlayServicesChecker
import com.evernote.android.multishotcamera.magic.MagicCameraActivityComponent
import com.evernote.android.multishotcamera.magic.MagicGalleryActivity
import com.evernote.android.multishotcamera.magic.MagicGalleryActivity_MembersInjector
import com.evernote.android.permission.sharing.SharingContentProvider
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.ui.pinlock.biometrics.BiometricsManager
import com.evernote.client.AccountComponent
import com.evernote.client.AccountManager
import com.evernote.client.BaseAccount
import com.evernote.client.SyncEventDispatcher
import com.evernote.client.SyncManager
import com.evernote.client.tracker.AnalyticsTracker
import com.evernote.client.tracker.ClipperTrackingProcessor
import com.evernote.client.tracker.DefaultAnalyticsTracker
import com.evernote.messages.EvernoteGCM
import com.evernote.messaging.ComponentSwitch
import com.evernote.storage.StorageUtil
import com.evernote.ui.HomeActivity
import com.evernote.ui.SplitTestPreferenceActivity
import com.evernote.ui.landing.ClaimContactActivity
import com.evernote.ui.landing.LandingActivity
import com.evernote.ui.landing.LandingActivityMembersInjector
import com.evernote.ui.notebook.NotebookFragment
import com.evernote.ui.pinlock.PinLockActivity
import com.evernote.ui.pinlock.PinLockActivity_MembersInjector
import com.evernote.ui.workspace.detail.WorkspaceDashboardLoader
import com.evernote.util.AuthCookieManager
import com.evernote.util.FeatureFlags
import com.evernote.util.FileStorage
import com.evernote.util.ServiceBundle
import com.evernote.util.StoragePaths
import com.evernote.util.SyncUtils
import com.evernote.util.UtilityHelper
import com.evernote.util.crash.CrashHandler3
import com.google.android.gms.common.GoogleApiAvailability
import dagger.internal.DoubleCheck
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import notification.channel.ChannelRegistrar
import notification.channel.NoOpChannelRegistrar
import notification.channel.NotificationChannelRegistrar
import threading.DefaultMainThreadFinder
import threading.MainThreadFinderHolder
import web.WebViewComponent
import java.util.Random
import javax.inject.Provider

/**
 * The application's object graph: one instance per Application (Evernote.getComponent()).
 * Every object is created on first use and then shared, from the classes that the graph's
 * factories in the tree build.
 */
class AppComponentImpl private constructor(private val application: Application) : EvernoteComponent {

    /** Builder as Evernote calls it: `new Builder(null).application(app).build()`. */
    class Builder(@Suppress("UNUSED_PARAMETER") unused: Any?) {
        /**
         * Stays null until application() is called.
         */
        private var application: Application? = null

        fun application(application: Application): Builder {
            this.application = application
            return this
        }

        /**
         * If application() was never called, checkNotNull throws an IllegalStateException with the
         * message "Application must be set" instead of building a graph without a context.
         */
        fun build(): AppComponentImpl =
            AppComponentImpl(checkNotNull(application) { "Application must be set" })
    }

    /**
     * Always the Application itself, so every object below holds the application context and none
     * holds an activity.
     */
    private val context: Context get() = application

    /**
     * For factory classes that take a Provider<Context>; each get() returns the same application.
     */
    private val contextProvider = Provider<Context> { application }

    /**
     * A getter, not a stored value, so each read and each Provider { releaseType } sees
     * BuildChannel.CURRENT at that moment.
     */
    private val releaseType: BuildChannel get() = BuildChannel.CURRENT

    private val mainScheduler: Scheduler get() = AndroidSchedulers.mainThread()

    /**
     * Resolved once, on first use. DoubleCheck.lazy makes the activity-manager lookup run at most
     * once, and only if resolveProcess calls get() on it.
     */
    private val process: ProcessType by lazy {
        ProcessProvider.resolveProcess(DoubleCheck.lazy(ActivityManagerProvider(ActivityManagerFactory(contextProvider))))
    }

    /**
     * Reading this also resolves process if nothing has yet.
     */
    private val versionCodeTracker by lazy { VersionCodeTracker(context, process) }

    private val pluralFormatter by lazy { PluralFormatter(context) }

    private val playServicesChecker by lazy { PlayServicesChecker(context, GoogleApiAvailability.getInstance()) }

    // The only biometrics implementation present.
    private val biometricsManager: BiometricsManager = BiometricsManager.Unsupported

    private val authCookieManager by lazy { AuthCookieManager() }

    private val storagePaths by lazy { StoragePaths() }

    /**
     * Notification channels exist from API 26 (O) on. A device at SDK 25 gets
     * NoOpChannelRegistrar; one at SDK 26 or above gets NotificationChannelRegistrar.
     */
    private val channelRegistrar: ChannelRegistrar by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) NotificationChannelRegistrar() else NoOpChannelRegistrar
    }

    /**
     * ComponentSwitch, StorageUtil and AccountStore are made here and held only by this
     * AccountManager. channelRegistrar, storagePaths and authCookieManager are the graph-wide
     * instances.
     */
    private val accountManager by lazy {
        AccountManager(context, ComponentSwitch(context), StorageUtil(), AccountStore(), channelRegistrar, storagePaths, authCookieManager)
    }

    /**
     * also assigns biometricsManager before lazy hands the ServiceBundle to any caller, so no
     * reader sees it without that field.
     */
    private val featureFlags: FeatureFlags by lazy {
        ServiceBundle(context, MainThreadFinderHolder(DefaultMainThreadFinder), playServicesChecker).also {
            it.biometricsManager = biometricsManager
        }
    }

    /**
     * The one SyncEventDispatcher; getNetworkComponent returns it and syncUtils reaches it too.
     */
    private val syncManager: SyncManager by lazy { SyncEventDispatcher() }

    /**
     * Returns the same syncManager instance, so getSyncComponent().syncManager() and
     * getNetworkComponent() are one object.
     */
    private val syncUtils: SyncUtils by lazy {
        object : SyncUtils {
            override fun syncManager(): SyncManager = syncManager
        }
    }

    /**
     * RemoteConfigPrefsFactory.get() runs once, when the tracker is built.
     */
    private val allocationTracker by lazy {
        AllocationTracker(RemoteConfigPrefsFactory(contextProvider).get(), ClipperTrackingProcessor(process), SystemClock2)
    }

    /**
     * The remote-config provider is wrapped in DoubleCheck.lazy, so it is built on the
     * coordinator's first get() and then reused. playServicesChecker and allocationTracker are the
     * graph-wide instances.
     */
    private val firebaseExperimentCoordinator by lazy {
        FirebaseExperimentCoordinator(
            context,
            DoubleCheck.lazy(Provider { RemoteConfigProvider(contextProvider, Provider { releaseType }).get() }),
            playServicesChecker,
            allocationTracker,
            Schedulers.io(),
            releaseType
        )
    }

    /**
     * The same logFiles value goes to both ProcessLogFactory and LogManager, so both work on the
     * same files.
     */
    private val processLogManager by lazy {
        val logFiles = LogFilesProvider(contextProvider).get()
        LogManager(context, ProcessLogFactory(process, logFiles), releaseType, logFiles, Schedulers.io())
    }

    /**
     * The creator and the checker share the main-thread scheduler.
     */
    private val webViewVersionChecker by lazy {
        WebViewVersionChecker(context, ScheduledWebViewCreator(context, mainScheduler), mainScheduler)
    }

    private val editorWebViewComponent: WebViewComponent by lazy {
        object : WebViewComponent {
            // The note editor of this app is the common (CE) editor.
            override val editorSettings: WebViewComponent.EditorSettings = object : WebViewComponent.EditorSettings {
                override val isCe: Boolean = true
            }
        }
    }

    /**
     * The first access builds accountManager and featureFlags as well.
     */
    private val workspaceDashboardLoader by lazy {
        WorkspaceDashboardLoader(accountManager, authCookieManager, SystemClock2, UuidGenerator, featureFlags)
    }

    /**
     * A new Random is made only once, when the tracker itself is built.
     */
    private val analyticsTracker: AnalyticsTracker by lazy { DefaultAnalyticsTracker(Random(), SystemClock2) }

    private val connectivityStatus: ConnectivityStatus by lazy { ConnectivityMonitor(context) }

    /**
     * This ResourceLookup belongs to the helper alone; SharingContentProvider gets separate ones.
     */
    private val sharingIntentHelper by lazy {
        SharingIntentHelper(context, UuidGenerator, FileMimeTypeResolver, ResourceLookup(accountManager))
    }

    private val evernoteGcm by lazy { EvernoteGCM(playServicesChecker) }

    // ---- EvernoteComponent ----

    override fun injectEvernote(evernote: Evernote) {
        // Setting these fields builds channelRegistrar and workspaceDashboardLoader, and through
        // it accountManager, at injection time.
        evernote.sdkBootstrapper = channelRegistrar
        evernote.workspaceDetailHelper = workspaceDashboardLoader
    }

    override fun injectUtility(utility: UtilityHelper) {
        // UtilityHelper has no injected members.
    }

    /**
     * The same checker also goes into featureFlags, firebaseExperimentCoordinator, evernoteGcm and
     * the landing and pin-lock screens.
     */
    override fun getFirebaseComponent(): PlayServicesChecker = playServicesChecker
    override fun getWebViewComponent(): WebViewComponent = editorWebViewComponent

    /**
     * Built from the application on first call of fileUriProvider().
     */
    private val fileUriProviderInstance: FileUriProvider by lazy { FileUriProvider(application) }

    override fun fileUriProvider(): FileUriProvider = fileUriProviderInstance
    override fun getWebComponent(): WebViewVersionChecker = webViewVersionChecker
    override fun getAccountComponent(): AccountManager = accountManager
    /**
     * SystemClock2 is an object; the same clock goes to allocationTracker,
     * workspaceDashboardLoader and analyticsTracker.
     */
    override fun getCrashComponent(): Clock = SystemClock2
    /**
     * The storagePaths instance that accountManager also holds.
     */
    override fun getNoteStoreComponent(): FileStorage = storagePaths
    override fun getNetworkComponent(): SyncManager = syncManager

    /**
     * No caching: each read calls AppComponents.visibility() again.
     */
    override val callable: visibility.AppVisibility get() = com.evernote.util.AppComponents.visibility()
    override fun getSyncComponent(): SyncUtils = syncUtils
    override fun getExperimentComponent(): AllocationTracker = allocationTracker
    override fun getWorkspaceComponent(): WorkspaceDashboardLoader = workspaceDashboardLoader
    override fun getTrackerComponent(): AnalyticsTracker = analyticsTracker
    override fun getGtmComponent(): ConnectivityStatus = connectivityStatus
    override fun getComposerComponent(): SharingIntentHelper = sharingIntentHelper
    override fun getFeatures(): FeatureFlags = featureFlags
    override fun getCookieUtil(): AuthCookieManager = authCookieManager
    override fun getGcm(): EvernoteGCM = evernoteGcm

    // ---- MagicCameraComponentCreator ----

    override fun plusMagicCameraActivityComponent(): MagicCameraActivityComponent =
        object : MagicCameraActivityComponent {
            // Each inject call makes a new members injector. Its providers read releaseType and
            // sharingIntentHelper only when the injector asks.
            override fun inject(activity: MagicGalleryActivity) {
                MagicGalleryActivity_MembersInjector(Provider { releaseType }, Provider { sharingIntentHelper })
                    .injectMembers(activity)
            }
        }

    // ---- GtmTestsComponent ----

    override fun inject(service: com.evernote.util.MultiShotCameraService) {
        // Each injected service gets its own new GtmTestConfig.
        com.evernote.util.MultiShotCameraService_MembersInjector.injectGtmTestConfig(
            service, com.evernote.client.gtm.tests.GtmTestConfig())
    }

    // ---- AppStartComponent ----

    override fun getCurrentProcess(): ProcessType = process
    override fun getVersionCodeProvider(): VersionCodeTracker = versionCodeTracker

    // ---- PluralFormatterProvider ----

    override fun getFormatter(): PluralFormatter = pluralFormatter

    // ---- account.AccountComponent ----

    override fun inject(receiver: AccountAppStartedReceiver) {
        // Each receiver gets its own AccountResolver, and all of them share accountManager.
        receiver.accountInterceptor = AccountResolver(accountManager)
    }

    // ---- AccountComponentProvider ----

    override val accountComponentFactory: AccountComponent.Factory
        get() = object : AccountComponent.Factory {
            // The factory is made anew on each read of accountComponentFactory, so the account
            // lives only in this one object. setAccount and build must be chained on the same
            // result, as in accountComponentFactory.setAccount(a).build(). Reading the property
            // twice and calling build on the second factory throws.
            private var account: BaseAccount? = null

            override fun setAccount(account: BaseAccount): AccountComponent.Factory {
                this.account = account
                return this
            }

            // Without an earlier setAccount, account is null and build throws
            // IllegalStateException. Each successful build makes a new AccountComponentImpl.
            override fun build(): AccountComponent =
                // The per-account graph of the account given to setAccount.
                com.evernote.client.AccountComponentImpl(account ?: throw IllegalStateException("setAccount must be called before build"))
        }

    // ---- CrashListener ----

    override fun onCrash(pCrashHandler2: CrashHandler3) {
        // CrashHandler3 has no injected members.
    }

    // ---- ClaimContactCallback ----

    override fun claimContact(activity: ClaimContactActivity) {
        // The activity has no injected members.
    }

    // ---- PinLockComponent ----

    override fun inject(activity: PinLockActivity) {
        // The providers read the current values when the injector calls them; biometricsManager is
        // always Unsupported here.
        PinLockActivity_MembersInjector(
            Provider { pluralFormatter },
            Provider { releaseType },
            Provider { playServicesChecker },
            Provider { biometricsManager }
        ).injectMembers(activity)
    }

    // ---- SharingProviderInjector ----

    override fun inject(provider: SharingContentProvider) {
        // DoubleCheck.lazy defers the lookup to the provider's first get() and then caches it per
        // injected provider.
        provider.mimeTypeFinder = DoubleCheck.lazy(Provider<MimeTypeResolver> { FileMimeTypeResolver })
        // A new ResourceLookup per injected provider, built on first get() and sharing the graph's
        // accountManager.
        provider.fileSharingAppAdapter = DoubleCheck.lazy(Provider<SharingResourceResolver> { ResourceLookup(accountManager) })
    }

    // ---- CeWebViewCallback ----

    override fun onWebViewReady(webView: CeWebView) {
        // CeWebView has no injected members.
    }

    // ---- LogManagerProvider ----

    override fun getLogManager(): LogManager = processLogManager

    // ---- visitors / callbacks ----

    override fun visit(evernoteHomeActivity: HomeActivity) {
        // HomeActivity has no injected members.
    }

    /**
     * All three values come from this graph: the shared checker and formatter, and the release
     * channel read now.
     */
    override fun inject(activity: LandingActivity) {
        LandingActivityMembersInjector.injectPlayServicesResolver(activity, playServicesChecker)
        LandingActivityMembersInjector.injectPlurals(activity, pluralFormatter)
        LandingActivityMembersInjector.injectReleaseType(activity, releaseType)
    }

    override fun visit(notebookFragment: NotebookFragment) {
        // NotebookFragment has no injected members.
    }

    /**
     * A new empty set on each visit, so the screen lists no experiments.
     */
    override fun visit(activity: SplitTestPreferenceActivity) {
        // No experiment is contributed to the set.
        activity.experiments = emptySet()
    }

    // ---- FirebaseCoordinatorProvider ----

    override val firebaseCoordinator: FirebaseExperimentCoordinator
        get() = firebaseExperimentCoordinator
}
