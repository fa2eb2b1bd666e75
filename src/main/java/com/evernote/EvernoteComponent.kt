/*
 * Declares the application-wide component contract: one interface that merges many narrower
 * component, provider, visitor and callback interfaces and adds its own injection methods and
 * dependency accessors. Because it extends all of them, an object implementing it can be handed
 * out wherever any of those narrower types is requested.
 */
package com.evernote

import account.AccountComponent
import com.evernote.android.arch.appstart.AppStartComponent
import com.evernote.android.ce.webview.WebViewVersionChecker
import com.evernote.android.experiment.AllocationTracker
import com.evernote.android.experiment.firebase.FirebaseCoordinatorProvider
import com.evernote.android.firebase.PlayServicesChecker
import com.evernote.android.multishotcamera.magic.MagicCameraComponentCreator
import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.client.AccountComponentProvider
import com.evernote.client.AccountManager
import com.evernote.client.SyncManager
import com.evernote.client.gtm.tests.GtmTestsComponent
import com.evernote.client.tracker.AnalyticsTracker
import com.evernote.messages.EvernoteGCM
import com.evernote.messaging.ClaimContactCallback
import com.evernote.note.composer.richtext.script.CeWebViewCallback
import com.evernote.ui.HomeActivityVisitor
import com.evernote.ui.NotebookFragmentVisitor
import com.evernote.ui.ScreenVisitor
import com.evernote.ui.SplitTestPreferenceVisitor
import com.evernote.ui.landing.LandingCallback
import com.evernote.ui.pinlock.FingerprintFragmentComponent
import com.evernote.ui.pinlock.PinLockComponent
import com.evernote.ui.workspace.detail.WorkspaceDashboardLoader
import com.evernote.util.AuthCookieManager
import com.evernote.util.FeatureFlags
import com.evernote.util.FileStorage
import com.evernote.util.SyncUtils
import com.evernote.util.UtilityHelper
import com.evernote.util.crash.CrashListener
import app.connectivity.ConnectivityStatus
import extras.ExtrasComponent
import app.logging.LogManagerProvider
import modules.ModulesComponent
import app.resource.lookup.SharingIntentHelper
import app.resource.lookup.SharingProviderInjector
import app.platform.time.Clock
import web.WebViewComponent

/**
 * Every method declared by these supertypes must be provided by whatever implements this
 * interface, so adding a supertype widens that obligation for the implementation.
 */
interface EvernoteComponent :
    MagicCameraComponentCreator,
    AppStartComponent,
    PluralFormatterProvider,
    AccountComponent,
    AccountComponentProvider,
    CrashListener,
    ClaimContactCallback,
    PinLockComponent,
    FingerprintFragmentComponent,
    ModulesComponent,
    SharingProviderInjector,
    CeWebViewCallback,
    LogManagerProvider,
    HomeActivityVisitor,
    LandingCallback,
    NotebookFragmentVisitor,
    ScreenVisitor,
    FirebaseCoordinatorProvider,
    SplitTestPreferenceVisitor,
    ExtrasComponent,
    GtmTestsComponent,
    wrapper.Provider,
    AppComponent {
    /**
     * Member-injection entry points: they take an existing instance rather than creating one, so
     * the caller supplies the object whose injectable fields are to be set.
     */
    fun injectEvernote(evernote: Evernote)
    fun injectUtility(utility: UtilityHelper)

    /**
     * These accessors are identified by what they return, which is what a caller receives; for
     * example getCrashComponent yields a Clock and getGtmComponent a ConnectivityStatus.
     */
    fun getFirebaseComponent(): PlayServicesChecker
    fun getWebViewComponent(): WebViewComponent
    fun getWebComponent(): WebViewVersionChecker
    fun getAccountComponent(): AccountManager
    fun getCrashComponent(): Clock
    fun getNoteStoreComponent(): FileStorage
    fun getNetworkComponent(): SyncManager
    fun getSyncComponent(): SyncUtils
    fun getExperimentComponent(): AllocationTracker
    fun getWorkspaceComponent(): WorkspaceDashboardLoader
    fun getTrackerComponent(): AnalyticsTracker
    fun getGtmComponent(): ConnectivityStatus
    fun getComposerComponent(): SharingIntentHelper

    /**
     * Further accessors for feature flags, the auth cookie manager and the GCM messaging object.
     */
    fun getFeatures(): FeatureFlags
    fun getCookieUtil(): AuthCookieManager
    fun getGcm(): EvernoteGCM

    /**
     * A nested interface with no members; it adds nothing to the component's obligations.
     */
    interface MarkerInterface
}
