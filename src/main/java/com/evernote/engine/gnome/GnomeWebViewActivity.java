/*
 * Shows server-supplied HTML paywall screens (device limit, device management and quota-limit
 * choice) in a WebView and reacts to links tapped inside them. onCreate reads a screen type from
 * the intent. It then either asks GnomeEngine to preload matching HTML or takes the HTML from
 * intent extras, and routes it through contentLoaded. contentLoaded sets an auth cookie before
 * ContentLoader loads the page on the main thread. Link taps reach overrideUrlLoading, which uses
 * DeepLinkHandler to finish, log out, start a purchase through the billing fragment, or open
 * another screen. Logout and service-level broadcasts, plus onResume, drive dismissIfNeeded, and
 * programmatic closes go through finishActivity.
 */
package com.evernote.engine.gnome;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import linkedin.support.ProfileMatcher;

import com.evernote.AppPreferences;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.billing.BillingFragmentInterface;
import com.evernote.billing.BillingUtil;
import com.evernote.billing.GoogleBillingFragment;
import com.evernote.billing.WebBilling;
import com.evernote.client.BaseAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.RenderProcessWebViewClient;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.pinlock.PinLockHelper;
import com.evernote.ui.tiers.TierPurchasingFragment;
import com.evernote.util.AppComponents;
import com.evernote.util.ThreadUtils;
import com.evernote.util.ToastUtils;
import com.evernote.util.WebViewDebugHelper;
import com.obnevio.evertask.R;

import app.deeplink.DeepLinkHandler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import logging.Logger2;
import billing.BillingProvider;
import app.auth.ServiceLevel;

import java.util.Map;

public class GnomeWebViewActivity extends BetterFragmentActivity implements TierPurchasingFragment.PurchaseListener {

    /**
     * Set once in the static initializer from the debug-mode feature flag; it gates the verbose
     * logging in dismissIfNeeded, contentLoaded and overrideUrlLoading.
     */
    private static final boolean debugLogging;

    /**
     * Resolved in onCreate from the account's billing info and passed to DeepLinkHandler when
     * deciding link actions; stays null when onCreate returns before reaching it.
     */
    private BillingProvider billingProviderType;

    /**
     * Only obtained when the provider is GOOGLE or WEB; otherwise it stays null, which
     * onPurchaseRequested and onActivityResult check for.
     */
    private BillingFragmentInterface billingFragment;

    protected static final Logger2 LOG = Logger2.getLogger(GnomeWebViewActivity.class);

    /**
     * No EXTRA_SCREEN_TYPE is set, so onCreate uses DEFAULT_SCREEN_TYPE and loads this base URL
     * and HTML straight from the extras.
     */
    public static Intent newIntentWithContent(Context context, BaseAccount account, String baseUrl, String htmlContent) {
        final Intent intent = new Intent(context, GnomeWebViewActivity.class);
        intent.putExtra("EXTRA_BASE_URL", baseUrl);
        intent.putExtra("EXTRA_HTML_CONTENT", htmlContent);
        AppComponents.accountManager().putAccountInIntent(intent, account);
        return intent;
    }

    /**
     * Make an activity intent for managing devices
     */
    public static Intent newManageDevicesIntent(Context context, BaseAccount account) {
        final Intent intent = new Intent(context, GnomeWebViewActivity.class);

        // set the mode to manage devices
        intent.putExtra(MANAGE_DEVICES_MODE, true);

        // set the screen type to manage devices
        intent.putExtra("EXTRA_SCREEN_TYPE", 1);

        AppComponents.accountManager().putAccountInIntent(intent, account);
        return intent;
    }

    /**
     * Screen types handled here: 1 is device management, 2 and 3 are quota-limit choice screens (2
     * also carries a note GUID and attachment URI), and anything else shows HTML passed in the
     * intent.
     */
    public static final int DEFAULT_SCREEN_TYPE = 0;

    private static final String MANAGE_DEVICES_MODE = "EXTRA_MANAGE_DEVICES_MODE";
    /**
     * True only when the screen type is 1; it stops dismissIfNeeded from closing the management
     * screen when the service level changes.
     */
    private boolean manageDevicesMode;

    /**
     * Subscription to the billing fragment's price events; it is disposed after the first event or
     * in onDestroy, whichever comes first.
     */
    private Disposable priceDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both receivers are registered before any early return, so the unconditional unregister
        // calls in onDestroy always have a matching registration.
        IntentFilter intentFilter = new IntentFilter(
                "com.obnevio.action.LOGOUT_DONE.V2");
        registerReceiver(mLogoutBroadcastReceiver, intentFilter);

        // register for service level change broadcast
        intentFilter = new IntentFilter(
                "com.obnevio.action.ACTION_SERVICE_LEVEL_CHANGED");
        registerReceiver(mServiceLevelChangeBroadcastReceiver, intentFilter);

        // A recreated instance closes with a sync instead of redisplaying content that may no
        // longer match the account's state.
        if (savedInstanceState != null) {
            LOG.warn("onCreate - savedInstanceState is not null -> we were recreated -> "
                    + "we may be stale; finishing activity with sync now", null);
            finishActivity(true);
            return;
        }

        // isOffline already shows the toast and finishes the activity when the network is
        // unreachable, so returning here is enough.
        if (isOffline()){
            LOG.warn("onCreate - isOffline returned true; returning", null);
            return;
        }

        if (! getAccount().isValid()) {
            LOG.warn("onCreate - accountInfo is null; finishing", null);
            ToastUtils.showShortMessage(R.string.network_is_unreachable);
            finishActivity(false);
            return;
        }

        // The provider type decides whether a billing fragment exists at all, and later how
        // purchase links are handled.
        billingProviderType = getAccount().getBillingInfo().getBillingProviderType(this);

        if (billingProviderType != null) {
            LOG.debug("onCreate - billing provider = " + billingProviderType.name(), null);
            if (BillingProvider.GOOGLE.equals(billingProviderType) || BillingProvider.WEB.equals(billingProviderType)) {
                billingFragment = BillingUtil.getBillingFragment(this, savedInstanceState, getAccount(),
                        "choice_screen");
                if(billingFragment != null) {
                    // The subscription disposes itself inside its own callback, so only the first
                    // emitted price map is handled; the work runs on the io scheduler and the
                    // callback on the main thread.
                    priceDisposable = billingFragment.observePriceEvents()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Map<?, ?>>() {
                                        @Override
                                        public void accept(Map<?, ?> itemMap) throws Exception {
                                            if (GnomeWebViewActivity.this.priceDisposable != null) {
                                                GnomeWebViewActivity.this.priceDisposable.dispose();
                                                GnomeWebViewActivity.this.priceDisposable = null;
                                            }
                                            LOG.debug("configurePrices - called",null);
                                        }
                                    });
                }
            }
        }

        setContentView(R.layout.gnome_engine_web_view_activity);

        // A missing extra yields 0, so intents built by newIntentWithContent take the default
        // branch below.
        screenType = getIntent().getIntExtra("EXTRA_SCREEN_TYPE", DEFAULT_SCREEN_TYPE);

        // screen type 1 is the manage devices screen
        manageDevicesMode = (screenType == 1);

        mWebView = (WebView) findViewById(R.id.gnome_engine_message_web_view);
        mLoadingView = findViewById(R.id.gnome_engine_message_loading_view);

        // Without settings the page cannot be configured, so the activity closes without syncing.
        final WebSettings webSettings = mWebView.getSettings();

        if (webSettings == null) {
            LOG.warn("onCreate - webSettings are null; finishing", null);
            finishActivity(false);
            return;
        }

        webSettings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes each page load fetch from the network instead of reusing cached
        // responses.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Both branches send link taps to overrideUrlLoading; debug mode only wraps the same
        // handler with WebView debug logging.
        if (AppComponents.features().isDebugMode()) {
            WebViewDebugHelper.enableDebugLogging(mWebView, "GnomeWebViewActivity", new WebViewDebugHelper.UrlOverrideHandler() {
                @Override
                public boolean shouldOverrideUrl(WebView view, String url) {
                    return overrideUrlLoading(url);
                }
            });
        } else {
            mWebView.setWebViewClient(new RenderProcessWebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return overrideUrlLoading(url);
                }
            });
        }

        LOG.debug("onCreate - mManageDevicesMode = " + manageDevicesMode, null);

        // Shown until ContentLoader hides it after the HTML has been handed to the WebView.
        mLoadingView.setVisibility(View.VISIBLE);

        final BaseAccount account = getAccount();

        // Forwarded only to the quota-limit choice preloads; defaults to false when absent.
        final boolean hasLinkedNotebooks = getIntent().getBooleanExtra("EXTRA_IS_LINKED", false);
        // The screen type picks the content source. Types 1, 2 and 3 ask GnomeEngine to preload
        // HTML and call contentLoaded from its callback. Any other value uses the HTML in the
        // intent and also records the paywall event.
        if (screenType == 1) {
            // preload manage devices screen
            GnomeEngine
                    .getInstance()
                    .preloadManageDevicesHtml(account, new ProfileMatcher()
            {
                @Override
                public boolean matches(BaseAccount account, String baseUrl, String content) {
                    contentLoaded(baseUrl, content, account);
                    return true; // preload manage devices, always show dialog.
                }
            });
        } else {
            // Type 2 passes the note GUID and attachment URI from the intent; type 3 below passes
            // nulls for both.
            if (screenType == 2) {

                // preload choice screen
                final String noteGuid = getIntent().getStringExtra("EXTRA_NOTE_GUID");
                final String uri = getIntent().getStringExtra("EXTRA_ATTACHMENT_URI");
                GnomeEngine
                        .getInstance()
                        .preloadQuotaLimitChoiceScreen(account, screenType, noteGuid, uri, hasLinkedNotebooks, new ProfileMatcher() {
                            @Override
                            public boolean matches(BaseAccount account, String baseUrl, String content) {
                                contentLoaded(baseUrl, content, account);
                                return true;
                            }
                        });
            } else {
                if (screenType == 3) {
                    // preload choice screen
                    GnomeEngine
                            .getInstance()
                            .preloadQuotaLimitChoiceScreen(account, screenType, null, null, hasLinkedNotebooks, new ProfileMatcher() {
                                @Override
                                public boolean matches(BaseAccount account, String baseUrl, String content) {
                                    contentLoaded(baseUrl, content, account);
                                    return true;
                                }
                            });
                } else {
                    // show device limit reached dialog here...
                    final Intent intent = getIntent();
                    // Missing extras come back as null, which contentLoaded treats the same as
                    // empty content.
                    contentLoaded(intent.getStringExtra("EXTRA_BASE_URL"), intent.getStringExtra("EXTRA_HTML_CONTENT"), account);
                    // Track paywall event with 3-device limit paywall type
                    AppComponents.tracker().trackEvent("paywall-enforced", "paywall_type", "three_devices");
                }
            }
        }
    }

    /**
     * Unregisters the receivers added at the top of onCreate and disposes any pending price
     * subscription; cleanUpWebView just logs and returns if finishActivity already destroyed the
     * WebView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mLogoutBroadcastReceiver);
        unregisterReceiver(mServiceLevelChangeBroadcastReceiver);
        cleanUpWebView();
        if (priceDisposable != null) {
            priceDisposable.dispose();
            priceDisposable = null;
        }
    }

    @Override
    public String getGAName() {
        return "GnomeWebViewActivity";
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checks on every resume, so an upgrade or a lost auth token that happened while the
        // screen was hidden closes it.
        dismissIfNeeded("onResume", null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // GnomeEngine is told a message is on screen while the activity is started; onStop clears
        // the flag.
        GnomeEngine.getInstance().setShowingMessage(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        GnomeEngine.getInstance().setShowingMessage(false);
    }

    /**
     * Decides whether to close, in this order: a pending upgrade flag finishes with a sync; a
     * valid account with an empty auth token finishes without one; manage-devices mode never
     * closes here; otherwise the service level decides. It is synchronized on the activity, like
     * finishActivity, because onResume and the service-level receiver both call it.
     */
    protected synchronized void dismissIfNeeded(@NonNull String caller, @Nullable ServiceLevel serviceLevel) {
        if (debugLogging) {
            LOG.debug("dismissIfNeeded - called by caller = " + caller, null);
        }

        if (GnomeEngine.getInstance().didUpgrade()) {
            if (debugLogging) {
                LOG.debug("dismissIfNeeded - getDidUpgrade() returned true; dismissing now", null);
            }

            // The flag is cleared before finishing so that a later instance does not close itself
            // on its first resume.
            GnomeEngine.getInstance().setDidUpgrade(false);
            finishActivity(true);
            return;
        }

        if (getAccount().isValid() &&
                TextUtils.isEmpty(getAccount().getInfo().getAuthToken())) {
            LOG.warn("dismissIfNeeded - authToken is empty; finishing", null);
            finishActivity(false);
            return;
        }

        if (manageDevicesMode) {
            if (debugLogging) {
                LOG.debug("dismissIfNeeded - mManageDevicesMode is true; no need to dismiss", null);
            }

            return;
        }

        // When the broadcast carried no usable level, the account's stored service level is used
        // instead.
        if ((serviceLevel == null) && getAccount().isValid()) {
            serviceLevel = getAccount().getInfo().getServiceLevel();
        }

        // With no level from either source nothing can be decided, so the screen stays open.
        if (serviceLevel == null) {
            if (debugLogging) {
                LOG.error("dismissIfNeeded - serviceLevel is null; aborting", null);
            }

            return;
        }

        if (debugLogging) {
            LOG.debug("dismissIfNeeded - serviceLevel = " + serviceLevel, null);
        }

        // Which levels close the screen depends on whether the account can still buy the higher
        // tier. If it cannot, BASIC stays open and PLUS stays open only on choice screens 2 and 3.
        // If it can, BASIC stays open and PLUS or PREMIUM stay open only on screens 2 and 3. Every
        // other level falls into default and finishes with a sync; for example, canPurchasePro
        // true, PREMIUM and screen type 0 finish.
        if (!getAccount().getInfo().canPurchasePro()) {
            switch (serviceLevel) {
                case BASIC:
                    if (debugLogging) {
                        LOG.debug("dismissIfNeeded - serviceLevel is still Basic", null);
                    }

                    break;

                case PLUS:
                    if ((screenType == 2) ||
                            (screenType == 3)) {
                        if (debugLogging) {
                            LOG.debug("dismissIfNeeded - don't dismiss note and quota choice screen for plus", null);
                        }
                        break;
                    }
                    // otherwise fall through and dismiss

                default:
                    finishActivity(true);
                    break;
            }
        } else {
            switch (serviceLevel) {
                case BASIC:
                    if (debugLogging) {
                        LOG.debug("dismissIfNeeded - serviceLevel is still Basic", null);
                    }

                    break;

                case PLUS:
                case PREMIUM:
                    if ((screenType == 2) ||
                            (screenType == 3)) {
                        if (debugLogging) {
                            LOG.debug("dismissIfNeeded - don't dismiss note and quota choice screen for plus", null);
                        }
                        break;
                    }
                    // otherwise fall through and dismiss

                default:
                    finishActivity(true);
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {

        // Types 1 to 3 allow the back button; the default device-limit screen ignores back unless
        // the test preference allows it.
        if(screenType == 1 ||
                screenType == 2 ||
                screenType == 3) {

            super.onBackPressed();
            return;
        }

        if(AppPreferences.TestPreferences.allowBackButtonChoiceScreen.value()) {
            LOG.warn("onBackPressed - ALLOW_BACK_BUTTON_CHOICE_SCREEN is true so allowing super.onBackPressed()", null);
            super.onBackPressed();
            return;
        }
    }

    /**
     * Runs when the logout started from a page link completes. If progressDialog was never created
     * here, dismiss throws and the exception is logged. The finally block still clears the
     * in-progress flag and closes without syncing.
     */
    private BroadcastReceiver mLogoutBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            LOG.debug("mLogoutBroadcastReceiver/onReceive - called", null);
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                LOG.error("mLogoutBroadcastReceiver/onReceive - "
                        + "exception thrown: ", e);
            } finally {
                logOutInProgress = false;

                finishActivity(false);
            }
        }
    };

    /**
     * when service level is changed, re-evaluate whether the activity should be dismissed.
     */
    private BroadcastReceiver mServiceLevelChangeBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LOG.debug("mServiceLevelChangeBroadcastReceiver/onReceive - called", null);

            // The extra defaults to -1 when absent; if no level results, dismissIfNeeded falls
            // back to the account's stored level.
            ServiceLevel serviceLevel = null;
            if (intent != null) {
                serviceLevel = ServiceLevel.findByValue(intent.getIntExtra(
                        "EXTRA_SERVICE_LEVEL_NEW", -1));
            }

            if (serviceLevel != null) {
                LOG.debug("mServiceLevelChangeBroadcastReceiver/onReceive - newServiceLevel = " + serviceLevel, null);
            }

            dismissIfNeeded("mServiceLevelChangeBroadcastReceiver", serviceLevel);
        }
    };

    /**
     * Set in onCreate and nulled by cleanUpWebView; ContentLoader and cleanUpWebView check for
     * null before using it.
     */
    protected WebView mWebView;

    protected View mLoadingView;

    /**
     * Set when a logout link starts a logout, so repeated taps do nothing; cleared by the logout
     * receiver.
     */
    protected boolean logOutInProgress;

    /**
     * Created only when a logout link is handled; the logout receiver dismisses it.
     */
    protected ProgressDialog progressDialog;

    /**
     * Read once in onCreate from EXTRA_SCREEN_TYPE and consulted by the back, dismissal,
     * empty-content and link-routing logic.
     */
    private int screenType;

    /**
     * With an empty base URL or HTML, choice screens 2 and 3 return RESULT_OK with
     * EXTRA_CODE_SHOW_DEFAULT_DIALOG set to the screen type, while other screens show a network
     * toast; then the activity finishes without syncing.
     */
    protected void contentLoaded(final String baseUrl, final String htmlContent, final BaseAccount account) {
        if (android.text.TextUtils.isEmpty(baseUrl) || android.text.TextUtils.isEmpty(htmlContent)) {
            if (screenType == 2 ||
                    screenType == 3) {
                final Intent intent = new Intent();
                intent.putExtra("EXTRA_CODE_SHOW_DEFAULT_DIALOG", screenType);
                setResult(Activity.RESULT_OK, intent);
            } else {
                ToastUtils.showShortMessage(R.string.network_is_unreachable);
            }
            finishActivity(false);
        }

        if(debugLogging) {
            LOG.debug("contentLoaded - baseUrl = " + baseUrl, null);
        }

        // The auth cookie for the base URL is set first, and the page is loaded only in its
        // completion callback, so requests from the page carry the account's cookie.
        AppComponents.cookieUtil().setAuthCookie("GnomeWebViewActivity", baseUrl, account).subscribe(new Action() {
            @Override
            public void run() throws Exception {
                contentLoadedAndCookieSet(baseUrl, htmlContent);
            }
        });
    }

    private void contentLoadedAndCookieSet(final String baseUrl, final String htmlContent) {
        LOG.debug("contentLoadedAndCookieSet - called", null);

        // The cookie may finish setting after the activity has started closing; loading then would
        // touch a WebView that cleanUpWebView may already have destroyed.
        if (isFinishing()) {
            LOG.warn("contentLoadedAndCookieSet - isFinishing() returned true; aborting", null);
            return;
        }

        // The WebView calls are posted to the main thread because the cookie completion callback
        // is not guaranteed to run there.
        ThreadUtils.runOnMainThread(new ContentLoader(this, baseUrl, htmlContent));
    }

    /**
     * The isFinishing guard turns repeat calls from receivers, links and onResume into no-ops, so
     * a given close requests at most one sync. The WebView is torn down before super.finish.
     */
    protected synchronized void finishActivity(boolean shouldSync) {
        if (isFinishing()) {
            LOG.warn("finish - isFinishing() is true; aborting", null);
            return;
        }

        LOG.debug("finish - doSync = " + shouldSync, null);

        if (shouldSync) {
            SyncService.requestSync(this, null, "GnomeWebViewActivity");
        }

        cleanUpWebView();

        super.finish();
    }

    /**
     * Destroy the webView
     */
    private void cleanUpWebView() {
        LOG.debug("cleanUpWebView - called", null);

        if (mWebView == null) {
            LOG.debug("cleanUpWebView - mWebView is null already; no need to clean up", null);
            return;
        }

        // The order matters: stop loading, detach both clients so no more callbacks reach this
        // activity, blank the page, then destroy. Nulling the field lets later calls skip cleanup;
        // if any step throws, the error is logged and the field keeps its old value.
        try {
            mWebView.stopLoading();
            mWebView.setWebChromeClient(null);
            mWebView.setWebViewClient(null);
            mWebView.loadUrl("about:blank");
            mWebView.destroy();
            mWebView = null;
            LOG.debug("cleanUpWebView - clean complete", null);
        } catch (Exception exception) {
            LOG.error("cleanUpWebView - exception cleaning up mWebView: ", exception);
        }
    }

    /**
     * Check network connecitivity
     */
    private boolean isOffline() {
        // Has a side effect: when the network is unreachable it shows a toast and finishes the
        // activity. An exception while checking also counts as offline but does not finish.
        try {
            if (DisplayUtils.isNetworkUnreachable(this)) {
                LOG.warn("isOffline - network is unreachable; finishing", null);

                ToastUtils.showShortMessage(R.string.network_is_unreachable);

                this.finishActivity(false);

                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            LOG.warn("isOffline - exception thrown: ", e);
            return true;
        }
    }

    /**
     * Handle service links in the WebView
     **/
    protected boolean overrideUrlLoading(String url) {
        // Returning false leaves the URL to the WebView's default handling.
        if (isOffline()) {
            LOG.warn("overrideUrlLoading - isOffline returned true; returning false", null);
            return false;
        }

        LOG.debug("overrideUrlLoading - url  = " + url, null);


        String offerCode;

        // The same flag value 2 is passed to every DeepLinkHandler check in this method. Action
        // codes not listed below fall through to the supported-URL check.
        if (DeepLinkHandler.hasActionForLink(url, billingFragment, billingProviderType, 2)) {

            switch(DeepLinkHandler.getActionForLink(url, billingFragment, billingProviderType, 2)) {
                case 1: // finish activity
                    LOG.debug("overrideUrlLoading - FINISH_ACTIVITY received; finishing activity", null);
                    finishActivity(true);
                    return true;

                case 2: // log out

                    LOG.debug("overrideUrlLoading - LOG_OUT received", null);

                    if (logOutInProgress) {
                        LOG.warn("logOut - log out already in progress; aborting", null);
                        return true;
                    }

                    logOutInProgress = true;

                    // The dialog cannot be cancelled, so it stays up until the LOGOUT_DONE
                    // broadcast dismisses it and closes the screen.
                    progressDialog = new ProgressDialog(this);

                    progressDialog.setMessage(getString(R.string.signing_out));

                    progressDialog.setIndeterminate(true);

                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);

                    progressDialog.show();

                    // The logout request carries the current account and is queued as background
                    // work; this method returns at once.
                    Intent intent = new Intent("com.obnevio.action.LOG_OUT");

                    AppComponents.accountManager().putAccountInIntent(intent, getAccount());

                    EvernoteJobIntentService.enqueueWork(EvernoteService.class, intent);

                    return true;

                case 3: // start purchase

                    LOG.debug("overrideUrlLoading - START_PURCHASE received", null);

                    // A purchase link without an offer code falls back to "choice_screen", the
                    // same code used when the billing fragment was created.
                    offerCode = DeepLinkHandler.getOfferCodeFromUrl(url);
                    if(TextUtils.isEmpty(offerCode)) {
                        LOG.warn("overrideUrlLoading - offerCode is empty; defaulting to stub offer code for choice screen", null);
                        offerCode = "choice_screen";
                    }

                    String internalSku = null;
                    String itemCode = null;

                    billingFragment.updateOfferCode(offerCode);

                    // On the Google path the SKU comes from the URL; otherwise the item code from
                    // the URL is set on the web billing fragment, and onPurchaseRequested receives
                    // a null SKU.
                    if ((billingFragment instanceof GoogleBillingFragment) && BillingProvider.GOOGLE.equals(billingProviderType)) {
                        internalSku = DeepLinkHandler.getInternalSkuForPurchaseFromUrl(url);
                         // when user selects an sku, we do not require an item code
                    } else {
                        itemCode = DeepLinkHandler.getItemCodeFromUrl(url);
                        ((WebBilling) billingFragment).setItemCode(itemCode);
                    }

                    if (debugLogging) {
                        LOG.debug("overrideUrlLoading - offerCode = " + offerCode + "; internalSku = " + internalSku + "; itemCode = " + itemCode, null);
                    }

                    onPurchaseRequested(internalSku);

                    return true;

                case 4: // unknown action
                    LOG.warn("overrideUrlLoading - UNKNOWN_ACTION received; finishing activity", null);
                    finishActivity(true);
                    return true;
            }

        }

        // Other supported links open another screen built from the deep link. The carousel
        // highlights DEVICE_COUNT on screens 0 and 1 and QUOTA_LEVEL on choice screens 2 and 3.
        // This screen then closes without syncing.
        if (DeepLinkHandler.isSupportedUrlForFlags(url, 2)) {
            final Intent i = DeepLinkHandler.getIntentForDeepLink(getAccount(), this, url);

            String highlightedFeature = "DEVICE_COUNT";

            if (screenType == 2 ||
                    screenType == 3) {

                highlightedFeature = "QUOTA_LEVEL";
            }

            TierCarouselActivity.addHighlightedFeatureToIntent(i, highlightedFeature);

            if (i != null) {
                startActivity(i);

                finishActivity(false);

                return true;
            } else {
                LOG.error("overrideUrlLoading - getIntentForDeepLink() returned a null intent", null);
            }
        }

        // Links not handled above load normally inside the WebView.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LOG.debug("onActivityResult - called with requestCode = " + requestCode + "; resultCode = " + resultCode, null);

        // Purchase flows started through the billing fragment report back here, so their results
        // are forwarded to it.
        if (billingFragment != null) {
            LOG.debug("onActivityResult - passing result to mBillingFragment", null);
            billingFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Handle purchase initiation
     * @param internalSku SKU of item to purchase
     */
    @Override
    public void onPurchaseRequested(@Nullable String internalSku) {
        LOG.debug("onPurchase - called with internal internalSku = " + internalSku, null);
        if (billingFragment == null) {
            LOG.warn("onPurchase - mBillingFragment is null; aborting!", null);
            return;
        }

        // A pin-lock bonus grace period is added before the billing fragment starts the purchase
        // for this SKU, which may be null on the web path.
        PinLockHelper.addBonusGracePeriod(PinLockHelper.PinLockBonus.TSD_PURCHASE);
        billingFragment.purchaseItem(internalSku, this);
    }

    static {
        // Runs once when the class loads, so changing debug mode later does not affect this flag.
        debugLogging = AppComponents.features().isDebugMode();
    }
}
