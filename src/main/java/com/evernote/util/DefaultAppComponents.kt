/*
 * Serves the app-wide helpers named by AppComponents from one Kotlin object. Most helpers are lazy
 * properties built on first use, and the lazy default lock means a property is built at most once
 * even when threads race. The HTTP service is held in a plain volatile field instead, so
 * reloadHttpClient can clear it and the next locateHttpClient builds a new one. Some locators
 * build a fresh object each call or return a library singleton, and the foreground sync locator
 * always throws. init must run before activities start for the visibility tracker to see them.
 */
package com.evernote.util

import analytics.GoogleAnalyticsHelper
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Process
import billing.InAppBillingService
import buildinfo.BuildInfo
import collect.CollectAvailableHelper
import com.evernote.AppPreferences2
import com.evernote.Evernote
import com.evernote.ServiceBinder
import com.evernote.billing.ENPurchaseServiceClient
import com.evernote.client.SyncScheduler
import com.evernote.client.gtm.SplitTestManager
import com.evernote.clipper.BackgroundWebClipper
import com.evernote.preferences.PreferencesHelper
import com.obnevio.clipper.WebClipController
import app.data.DbMigrationHelper
import net.HttpService
import process.ProcessTerminator
import visibility.AppVisibility

/**
 * The app's own service locator: builds each app-wide helper once, on first use.
 */
object DefaultAppComponents : AppComponents() {

    /**
     * Shared by init, which registers it for activity callbacks, and locateVisibilityTracker, so
     * both use the same instance.
     */
    private val visibilityTracker: AppVisibility by lazy { AppVisibility() }
    private val preferencesHelper: PreferencesHelper by lazy { PreferencesHelper() }
    /**
     * Volatile so a reset from one thread is seen by the next locateHttpClient on another.
     */
    @Volatile
    private var httpService: HttpService? = null

    /** Drops the HTTP service so the next call builds it again (e.g. after the server changed). */
    fun reloadHttpClient() {
        httpService = null
    }
    private val purchaseClient: ENPurchaseServiceClient by lazy { ENPurchaseServiceClient() }
    /**
     * The clipper's handler is bound to the main looper whatever thread builds it.
     */
    private val webClipper: BackgroundWebClipper by lazy { BackgroundWebClipper(context(), Handler(Looper.getMainLooper())) }
    private val webClipController: WebClipController by lazy { WebClipController(context()) }
    private val collectAvailableHelper: CollectAvailableHelper by lazy { CollectAvailableHelper(context()) }

    /**
     * Passes bind requests straight to Context.bindService.
     */
    private val serviceBinder = ServiceBinder { context, intent, connection, flags ->
        context.bindService(intent, connection, flags)
    }

    /** Ends this process; the system starts it again when it is next needed. */
    private val processTerminator = object : ProcessTerminator {
        // killProcess is not expected to return; the throw gives the Nothing return type a way to
        // end if it does.
        override fun terminate(): Nothing {
            Process.killProcess(Process.myPid())
            throw IllegalStateException("process was not killed")
        }
    }

    /**
     * Read on each call rather than captured, so each lazy helper gets the app context current at
     * its first use.
     */
    private fun context(): Context = Evernote.getAppContext()

    override fun init() {
        // The visibility tracker follows activities from now on.
        (Evernote.getAppContext()?.applicationContext as? Application)
            ?.registerActivityLifecycleCallbacks(visibilityTracker)
    }

    override fun locatePreferences(): SharedPreferences = AppPreferences2.getDefaultPreferences()

    override fun locatePreferencesHelper(): PreferencesHelper = preferencesHelper

    override fun locateTestPreferences(): SharedPreferences = AppPreferences2.getTestPreferences()

    /**
     * Returns the cached service or builds one and caches it; after reloadHttpClient the cache is
     * empty again.
     */
    override fun locateHttpClient(): HttpService = httpService ?: HttpService().also { httpService = it }

    override fun locateServiceBinder(): ServiceBinder = serviceBinder

    /**
     * Always throws, so callers must not ask this locator for the foreground sync scheduler.
     */
    override fun locateForegroundSyncManager(): SyncScheduler =
        throw UnsupportedOperationException("foreground sync is scheduled by SyncService")

    override fun locateVisibilityTracker(): AppVisibility = visibilityTracker

    /**
     * A new wrapper for the given binder on every call.
     */
    override fun locateGoogleInAppBillingService(service: IBinder): InAppBillingService =
        InAppBillingService(service)

    override fun locateENPurchaseServiceClient(): ENPurchaseServiceClient = purchaseClient

    /**
     * A new helper for the given context on every call.
     */
    override fun locateGoogleAnalytics(context: Context): GoogleAnalyticsHelper = GoogleAnalyticsHelper(context)

    /**
     * Returns the DbMigrationHelper object itself; the context is not used.
     */
    override fun locateSDCardManager(context: Context): DbMigrationHelper = DbMigrationHelper

    /**
     * These two return what their classes' getInstance gives, and nothing is cached here.
     */
    override fun locateSplitTesting(): SplitTestManager = SplitTestManager.getInstance()

    override fun locateReleaseProperties(): BuildInfo = BuildInfo.getInstance(context())

    override fun locateWebClipper(): BackgroundWebClipper = webClipper

    override fun locateWebClipController(): WebClipController = webClipController

    override fun locateEvernoteProcess(): ProcessTerminator = processTerminator

    override fun locateCollectAvailableHelper(): CollectAvailableHelper = collectAvailableHelper
}
