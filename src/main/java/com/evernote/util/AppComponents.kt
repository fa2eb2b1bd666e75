/*
 * Gives static access to app-wide services through two separate lookups. Accessors that go through
 * get() call a locate method on the AppComponents instance. That instance is created lazily as
 * DefaultAppComponents unless set() installed another one first, and set() runs init() before
 * publishing it. Accessors that go through getAppComponent() instead read an EvernoteComponent
 * fetched once from EntryPointRepository, so they never create or initialize an AppComponents
 * instance. resetComponent() clears only that cached component, while the instance in instanceRef
 * stays until set() replaces it.
 */
package com.evernote.util

import android.content.Context
import android.content.SharedPreferences
import android.os.IBinder
import androidx.annotation.VisibleForTesting
import analytics.GoogleAnalyticsHelper
import billing.InAppBillingService
import collect.CollectAvailableHelper
import com.evernote.Evernote
import com.evernote.EvernoteComponent
import com.evernote.ServiceBinder
import com.evernote.billing.ENPurchaseServiceClient
import com.evernote.client.AccountManager
import com.evernote.client.BaseAccount
import com.evernote.client.SyncManager
import com.evernote.client.SyncScheduler
import com.evernote.client.gtm.SplitTestManager
import com.evernote.client.tracker.AnalyticsTracker
import com.evernote.clipper.BackgroundWebClipper
import com.evernote.preferences.PreferencesHelper
import com.evernote.ui.workspace.detail.WorkspaceDashboardLoader
import com.obnevio.clipper.WebClipController
import entrypoints.EntryPointRepository
import net.HttpService
import logging.Logger2 as Logger
import process.ProcessTerminator
import buildinfo.BuildInfo
import app.data.DbMigrationHelper
import app.platform.time.Clock
import visibility.AppVisibility
import java.util.concurrent.atomic.AtomicReference

/**
 * Collection of static helper methods for main App components.
 */
abstract class AppComponents {
        /**
         * Called by set() each time an instance is installed, before that instance becomes visible
         * through get().
         */
        abstract fun init()

        //    ----------------------------- Preferences -----------------------------
        abstract fun locatePreferences(): SharedPreferences
        abstract fun locatePreferencesHelper(): PreferencesHelper
        abstract fun locateTestPreferences(): SharedPreferences

        //    ----------------------------- Server and Clients -----------------------------
        abstract fun locateHttpClient(): HttpService
        abstract fun locateServiceBinder(): ServiceBinder
        abstract fun locateForegroundSyncManager(): SyncScheduler
        abstract fun locateVisibilityTracker(): AppVisibility
        /**
         * googleInAppBillingService forwards the caller's binder here unchanged.
         */
        abstract fun locateGoogleInAppBillingService(
                service: IBinder): InAppBillingService
        abstract fun locateENPurchaseServiceClient(): ENPurchaseServiceClient
        abstract fun locateGoogleAnalytics(context: Context): GoogleAnalyticsHelper

        //    ----------------------------- Local Services & Operations -----------------------------
        abstract fun locateSDCardManager(context: Context): DbMigrationHelper
        abstract fun locateSplitTesting(): SplitTestManager
        abstract fun locateReleaseProperties(): BuildInfo
        abstract fun locateWebClipper(): BackgroundWebClipper
        abstract fun locateWebClipController(): WebClipController
        abstract fun locateEvernoteProcess(): ProcessTerminator
        abstract fun locateCollectAvailableHelper(): CollectAvailableHelper
        companion object {
                /**
                 * The published AppComponents instance. It is null until the first get() or set(),
                 * and after that only another set() replaces it.
                 */
                private val instanceRef = AtomicReference<AppComponents>()
                /**
                 * Cached EvernoteComponent for the accessors that bypass get(). It is null until
                 * the first getAppComponent() call and again after resetComponent().
                 */
                private var appComponent: EvernoteComponent? = null

                /**
                 * Reads from the EvernoteComponent rather than the AppComponents instance, so
                 * calling it never triggers get() or init().
                 */
                @JvmStatic
                fun features(): FeatureFlags {
                        return getAppComponent().getFeatures()
                }


                /**
                 * Accessor for preference helper.
                 */
                @JvmStatic
                fun prefs(): PreferencesHelper {
                        // Goes through get(), so if this is the first such call it creates
                        // DefaultAppComponents and runs its init().
                        return get().locatePreferencesHelper()
                }


                @JvmStatic
                fun accountManager(): AccountManager {
                        // Comes from EvernoteComponent.getAccountComponent(); defaultAccount()
                        // builds on this result.
                        return getAppComponent().getAccountComponent()
                }


                @JvmStatic
                fun defaultAccount(): BaseAccount {
                        // Returns whatever the account manager reports as the last active account,
                        // with no fallback applied here.
                        return accountManager().getLastActiveAccount()
                }


                /**
                 * Accessor for sync event sender.
                 */
                @JvmStatic
                fun syncEventSender(): SyncManager {
                        // Served by the network component of EvernoteComponent, unlike
                        // foregroundSync(), which comes from the AppComponents instance.
                        return getAppComponent().getNetworkComponent()
                }


                /**
                 * Accessor for foreground sync agent.
                 */
                @JvmStatic
                fun foregroundSync(): SyncScheduler {
                        return get().locateForegroundSyncManager()
                }


                /**
                 * Access to global app state visibility.
                 */
                @JvmStatic
                fun visibility(): AppVisibility {
                        return get().locateVisibilityTracker()
                }


                @JvmStatic
                fun serviceBinder(): ServiceBinder {
                        return get().locateServiceBinder()
                }


                /**
                 * Accessor for dashboard loader.
                 */
                @JvmStatic
                fun dashboardLoader(): WorkspaceDashboardLoader {
                        return getAppComponent().getWorkspaceComponent()
                }


                /**
                 * Accessor for Google Analytics API.
                 */
                @JvmStatic
                fun googleAnalytics(context: Context): GoogleAnalyticsHelper {
                        return get().locateGoogleAnalytics(context)
                }


                /**
                 * Accessor for app usage tracker.
                 */
                @JvmStatic
                fun tracker(): AnalyticsTracker {
                        return getAppComponent().getTrackerComponent()
                }


                /**
                 * Access to central file management.
                 */
                @JvmStatic
                fun file(): StoragePathProvider {
                        // The app component's file storage (StoragePaths).
                        return getAppComponent().getNoteStoreComponent() as StoragePathProvider
                }


                @JvmStatic
                fun cookieUtil(): AuthCookieManager {
                        // Served from EvernoteComponent.getCookieUtil(), so it does not touch the
                        // AppComponents instance.
                        return getAppComponent().getCookieUtil()
                }


                @JvmStatic
                fun httpClient(): HttpService {
                        return get().locateHttpClient()
                }


                //    ----------------------------- Server and Clients -----------------------------
                @JvmStatic
                fun googleInAppBillingService(
                        service: IBinder): InAppBillingService {
                        return get().locateGoogleInAppBillingService(service)
                }


                @JvmStatic
                fun purchaseClient(): ENPurchaseServiceClient {
                        return get().locateENPurchaseServiceClient()
                }


                @JvmStatic
                fun sdCardManager(context: Context): DbMigrationHelper {
                        // The Context is forwarded unchanged to locateSDCardManager.
                        return get().locateSDCardManager(context)
                }


                @JvmStatic
                fun testPrefs(): SharedPreferences {
                        // Backed by locateTestPreferences. This is separate from the
                        // SharedPreferences that locatePreferences returns, which no accessor here
                        // exposes.
                        return get().locateTestPreferences()
                }


                @JvmStatic
                fun splitTest(): SplitTestManager {
                        return get().locateSplitTesting()
                }


                @JvmStatic
                fun releaseProperties(): BuildInfo {
                        return get().locateReleaseProperties()
                }


                @JvmStatic
                fun collectAvailableHelper(): CollectAvailableHelper {
                        return get().locateCollectAvailableHelper()
                }


                /**
                 * Access to shared background web clipper.
                 */
                @JvmStatic
                fun webClipper(): BackgroundWebClipper {
                        return get().locateWebClipper()
                }


                @JvmStatic
                fun webClipController(
                ): WebClipController {
                        return get().locateWebClipController()
                }


                @JvmStatic
                fun evernoteProcess(): ProcessTerminator {
                        return get().locateEvernoteProcess()
                }


                /**
                 * Active application instance.
                 */
                @JvmStatic
                fun get(): AppComponents {
                        // Double-checked creation: the first caller installs
                        // DefaultAppComponents through set(), which also runs init(). The
                        // lock is on the class object, the same lock that getAppComponent uses.
                        var instance = instanceRef.get()
                        // Fast path: once an instance is published, callers return it without
                        // taking the lock.
                        if (instance == null) {
                                synchronized(AppComponents::class.java) {
                                        // Re-read under the lock so that a thread which waited
                                        // here returns the instance the winning thread installed,
                                        // instead of installing DefaultAppComponents a second
                                        // time.
                                        instance = instanceRef.get()
                                        if (instance == null) {
                                                // Without a prior set(), DefaultAppComponents
                                                // becomes the instance.
                                                instance = DefaultAppComponents
                                                set(instance!!)
                                        }
                                }
                        }
                        return instance!!
                }

                /**
                 * Can be called directly to replace the current instance, and each call runs
                 * init() on its argument. If init() throws, instanceRef keeps its previous value.
                 */
                @JvmStatic
                @Synchronized fun set(instance: AppComponents) {
                        // init() runs before the reference is published, so get() on another
                        // thread never returns an instance that has not finished initializing.
                        instance.init()
                        instanceRef.set(instance)
                }


                @JvmStatic
                fun clock(): Clock {
                        return getAppComponent().getCrashComponent()
                }


                @JvmStatic
                @VisibleForTesting fun resetComponent() {
                        // Clears only the cached EvernoteComponent. instanceRef is untouched, so
                        // get() keeps returning the same AppComponents.
                        appComponent = null
                }

                /**
                 * Uses the same double-checked pattern as get(), under the same class lock. It
                 * fetches the component once and reuses it until resetComponent().
                 */
                private fun getAppComponent(): EvernoteComponent {
                        if (appComponent == null) {
                                synchronized(AppComponents::class.java) {
                                        if (appComponent == null) {
                                                // The component is resolved from
                                                // Evernote.getAppContext(), so the first call needs
                                                // the application context to be available.
                                                appComponent = EntryPointRepository.get(Evernote.getAppContext(),
                                                        EvernoteComponent::class.java)
                                        }
                                }
                        }
                        return appComponent!!
                }
        }
}
