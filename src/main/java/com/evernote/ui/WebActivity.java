/*
 * Static builders put a url and option extras into an intent, and onCreate reads them back to set
 * up the WebView and the toolbar, then loads the page. Upgrade pages go to a background task, and
 * every other mode is loaded directly, with the session cookie if requested. Links the page opens
 * pass through handleUrl, which may route them into the app or to other apps. Calls from page
 * scripts and posted work go through the main-thread handler, and the destroyed flag and the
 * nulled webView stop late work after teardown.
 */
package com.evernote.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import com.evernote.client.BaseAccount;
import com.evernote.task.paywall.PayWallDialogActivity;
import com.obnevio.evertask.R;

import app.deeplink.DeepLinkHandler;
import logging.Logger2;

/**
 * Shows a web page (the intent's data) in the app, with a toolbar and a progress bar. The intent
 * extras choose whether the session cookie is sent, whether JavaScript runs, whether the page is
 * fitted to the view, and which special flow (upgrade, tomato statistics, ...) the page belongs
 * to.
 */
public class WebActivity extends BetterFragmentActivity {

    public static final Logger2 LOGGER = Logger2.of(WebActivity.class);

    /**
     * Item codes in an upgrade URL that name the plus tier, and the premium tier.
     */
    public static final String[] PLUS_ITEM_CODES = {"plus", "PLUS"};
    public static final String[] PREMIUM_ITEM_CODES = {"premium", "PREMIUM"};

    /**
     * Extra keys shared by the intent builders and onCreate; a missing extra falls back to the
     * default given at each read.
     */
    static final String EXTRA_SEND_COOKIE = "EXTRA_SEND_COOKIE";
    static final String EXTRA_ENABLE_JS = "EXTRA_ENABLE_JS";
    static final String EXTRA_FIT_WEB_PAGE_TO_VIEW = "EXTRA_FIT_WEB_PAGE_TO_VIEW";
    static final String EXTRA_SHOW_TOOLBAR = "EXTRA_SHOW_TOOLBAR";
    static final String EXTRA_TITLE = "EXTRA_TITLE";
    static final String EXTRA_MODE = "EXTRA_MODE";
    static final String EXTRA_EMAIL = "EXTRA_EMAIL";
    static final String EXTRA_OFFER_CODE = "EXTRA_OFFER_CODE";
    static final String EXTRA_SKU = "EXTRA_SKU";
    static final String EXTRA_CLIP_URL = "EXTRA_CLIP_URL";

    /**
     * Values of EXTRA_MODE; within this class only UPGRADE, TOMATO_STATS and AD change behaviour.
     */
    static final int MODE_BASIC = 0;
    static final int MODE_UPGRADE = 1;
    static final int MODE_PROMO = 2;
    static final int MODE_TOMATO_STATS = 3;
    static final int MODE_AD = 4;
    static final int MODE_ACTIVATE = 5;
    static final int MODE_WORK_ORDER = 6;
    static final int MODE_SUBSCRIPTIONS = 7;

    /**
     * Dialog shown when the upgrade page cannot be authenticated.
     */
    static final int DIALOG_AUTH_FAILED = 2;

    WebView webView;
    /**
     * Bridge calls and url handling post here so that WebView and UI work runs on the main thread.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Volatile so that a flag set in onDestroy is visible to work running on other threads.
     */
    volatile boolean destroyed = false;

    /**
     * Address of the article the page offers to save into a notebook.
     */
    String clipUrl;

    private int mode = MODE_BASIC;
    /**
     * Returned by getGAName; loadUrlWithAuth replaces it.
     */
    private String gaName = "WebActivity";

    // ---------------------------------------------------------------- intents

    public static Intent createBasicIntent(Context context, Uri uri) {
        // No cookie, JavaScript on, no fitting to the view.
        return createIntentWithOptions(context, uri, false, true, false);
    }

    public static Intent createIntent(Context context, Uri uri) {
        return createBasicIntent(context, uri);
    }

    public static Intent newIntent(Context context, Uri uri) {
        return createBasicIntent(context, uri);
    }

    /**
     * @param sendCookie whether the account's session cookie goes with the request
     * @param enableJs   whether the page's JavaScript runs
     */
    public static Intent createCookieIntent(Context context, Uri uri, boolean sendCookie, boolean enableJs) {
        return createIntentWithOptions(context, uri, sendCookie, enableJs, false);
    }

    /**
     * Activities started from a context that is not an Activity need FLAG_ACTIVITY_NEW_TASK, or
     * startActivity throws.
     */
    public static Intent createIntentWithOptions(Context context, Uri uri, boolean sendCookie, boolean enableJs, boolean fitToView) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.setData(uri);
        intent.putExtra(EXTRA_SEND_COOKIE, sendCookie);
        intent.putExtra(EXTRA_ENABLE_JS, enableJs);
        intent.putExtra(EXTRA_FIT_WEB_PAGE_TO_VIEW, fitToView);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static Intent createPromoIntent(Context context, Uri uri, String email) {
        Intent intent = createCookieIntent(context, uri, true, true);
        intent.putExtra(EXTRA_MODE, MODE_PROMO);
        if (email != null) {
            intent.putExtra(EXTRA_EMAIL, email);
        }
        return intent;
    }

    public static Intent createAdIntent(Context context, Uri uri) {
        Intent intent = createBasicIntent(context, uri);
        intent.putExtra(EXTRA_MODE, MODE_AD);
        return intent;
    }

    public static Intent createActivateIntent(Context context, Uri uri) {
        Intent intent = createCookieIntent(context, uri, true, true);
        intent.putExtra(EXTRA_MODE, MODE_ACTIVATE);
        return intent;
    }

    public static Intent createTomatoStatsIntent(Context context, Uri uri) {
        Intent intent = createCookieIntent(context, uri, true, true);
        intent.putExtra(EXTRA_MODE, MODE_TOMATO_STATS);
        return intent;
    }

    /**
     * @param showToolbar whether the page gets the app's toolbar
     */
    public static Intent createWorkOrderIntent(Context context, Uri uri, boolean showToolbar) {
        Intent intent = createCookieIntent(context, uri, true, true);
        intent.putExtra(EXTRA_MODE, MODE_WORK_ORDER);
        intent.putExtra(EXTRA_SHOW_TOOLBAR, showToolbar);
        return intent;
    }

    /**
     * The account's upgrade page, with the offer code when there is one.
     */
    public static Intent createUpgradeIntent(BaseAccount account, Context context, String offerCode) {
        // The offer code travels only as an extra; the url is always the bare checkout page.
        Uri uri = Uri.parse(account.info().getServerUrl() + "/Checkout.action");
        Intent intent = createCookieIntent(context, uri, true, true);
        intent.putExtra(EXTRA_MODE, MODE_UPGRADE);
        if (offerCode != null) {
            intent.putExtra(EXTRA_OFFER_CODE, offerCode);
        }
        return intent;
    }

    /**
     * The account's subscriptions page for one sku.
     */
    public static Intent createSubscriptionsIntent(BaseAccount account, Context context, String sku, String offerCode) {
        // A null sku leaves the query off, but EXTRA_SKU is still put, with a null value.
        Uri.Builder builder = Uri.parse(account.info().getServerUrl() + "/Subscriptions.action").buildUpon();
        if (sku != null) {
            builder.appendQueryParameter("sku", sku);
        }
        Intent intent = createCookieIntent(context, builder.build(), true, true);
        intent.putExtra(EXTRA_MODE, MODE_SUBSCRIPTIONS);
        intent.putExtra(EXTRA_SKU, sku);
        if (offerCode != null) {
            intent.putExtra(EXTRA_OFFER_CODE, offerCode);
        }
        return intent;
    }

    // ---------------------------------------------------------------- lifecycle

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If inflation fails, the code carries on; the web view lookup below then yields null and
        // the unavailable dialog is shown.
        try {
            setContentView(R.layout.web_activity);
        } catch (RuntimeException e) {
            // The system WebView can be missing or being updated.
            LOGGER.error("onCreate - layout not inflated", e);
        }

        Intent intent = getIntent();
        mode = intent.getIntExtra(EXTRA_MODE, MODE_BASIC);
        clipUrl = intent.getStringExtra(EXTRA_CLIP_URL);

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            // Visible unless the intent explicitly asks to hide it.
            toolbar.setVisibility(intent.getBooleanExtra(EXTRA_SHOW_TOOLBAR, true) ? View.VISIBLE : View.GONE);
            String title = intent.getStringExtra(EXTRA_TITLE);
            if (title != null) {
                toolbar.setTitle(title);
            }
            toolbar.setNavigationIcon(R.drawable.ic_common_back);
            // Routed through onBackPressed so that the web history is walked before the activity
            // closes.
            toolbar.setNavigationOnClickListener(v -> onBackPressed());
        }

        try {
            webView = findViewById(R.id.web_view);
        } catch (RuntimeException e) {
            // The system WebView can be missing or being updated.
            LOGGER.error("onCreate - no web view", e);
        }
        if (webView == null) {
            // The string resource id doubles as the dialog id, and buildDialog matches it.
            betterShowDialog(R.string.webview_not_available);
            return;
        }
        WebSettings settings = webView.getSettings();
        // JavaScript stays on unless the intent turns it off.
        settings.setJavaScriptEnabled(intent.getBooleanExtra(EXTRA_ENABLE_JS, true));
        settings.setDomStorageEnabled(true);
        if (intent.getBooleanExtra(EXTRA_FIT_WEB_PAGE_TO_VIEW, false)) {
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);
        }
        // Scripts on any loaded page can see this object, so each bridge method checks
        // isPageTrusted before acting.
        webView.addJavascriptInterface(new PageBridge(), "AppBridge");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress 100 means the load is done, so the bar is hidden.
                setSmoothProgressBarVisibility(newProgress < 100);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                Toolbar bar = findViewById(R.id.toolbar);
                // A title given in the intent wins; the page's title is used only when none was
                // given.
                if (bar != null && getIntent().getStringExtra(EXTRA_TITLE) == null && title != null) {
                    bar.setTitle(title);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(url);
            }
        });

        Uri uri = intent.getData();
        // Without data there is nothing to load, so the activity closes.
        if (uri == null) {
            LOGGER.warn("onCreate - no url to show", null);
            finish();
            return;
        }
        String url = uri.toString();
        if (mode == MODE_UPGRADE) {
            // An upgrade url is handed to UpgradeUrlTask on its own thread instead of being loaded
            // here.
            new Thread(new UpgradeUrlTask(this, url), "WebUpgrade").start();
        } else {
            loadUrl(url, intent.getBooleanExtra(EXTRA_SEND_COOKIE, false));
        }
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        // Drops posted bridge and url runnables so that none of them touch the destroyed view.
        handler.removeCallbacksAndMessages(null);
        if (webView != null) {
            webView.destroy();
            // Nulling the view makes the null checks in loadUrlWithAuth, isPageTrusted and
            // onBackPressed turn later calls into no-ops.
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public String getGAName() {
        return gaName;
    }

    // ---------------------------------------------------------------- loading

    private void loadUrl(String url, boolean sendCookie) {
        // The cookie is set only when it was requested, the account is logged in and the token is
        // non-empty; otherwise the page loads without a session.
        if (sendCookie && getAccount().isLoggedIn()) {
            String token = getAccount().getAuthenticationToken();
            if (!TextUtils.isEmpty(token)) {
                CookieManager cookies = CookieManager.getInstance();
                cookies.setAcceptCookie(true);
                // Set before loadUrl so that the first request already carries the cookie.
                cookies.setCookie(url, "auth=" + token);
            }
        }
        webView.loadUrl(url);
    }

    /**
     * Loads a page that needs the account's session, with the title and the tracking name it goes
     * under.
     */
    void loadUrlWithAuth(String title, String url, String gaName) {
        // Returns when there is no web view, either because it could not be created or because the
        // activity was destroyed.
        if (webView == null) {
            return;
        }
        this.gaName = gaName;
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null && !TextUtils.isEmpty(title)) {
            toolbar.setTitle(title);
        }
        loadUrl(url, true);
    }

    /**
     * The statistics page asks for a paid tier: the paywall opens over the page.
     */
    void showTomatoUpsellMask(String url) {
        // The call may arrive from posted work after teardown, so a destroyed activity starts no
        // paywall.
        if (destroyed) {
            return;
        }
        LOGGER.info("showTomatoUpsellMask - " + url, null);
        startActivity(PayWallDialogActivity.createIntent(this, "tomato_statistics"));
    }

    /**
     * Links the app handles itself open in the app; the statistics page's upgrade link opens the
     * paywall. Returns whether the WebView should leave the url alone.
     */
    private boolean handleUrl(String url) {
        // Returning true stops the WebView from loading the url itself. The checks run in order:
        // the statistics upgrade link, then in-app deep links, then non-web schemes, and anything
        // left is loaded normally.
        if (url == null) {
            return false;
        }
        // For example, a link whose url contains "upgrade" on the statistics page is handed to
        // WebActivityRunnable instead of being loaded.
        if (mode == MODE_TOMATO_STATS && url.contains("upgrade")) {
            handler.post(new WebActivityRunnable(this, url));
            return true;
        }
        if (DeepLinkHandler.isSupportedUrl(url) && getAccount().isLoggedIn()) {
            Intent intent = DeepLinkHandler.getIntentForDeepLink(getAccount(), this, url);
            // A supported deep link that yields no intent falls through to the checks below.
            if (intent != null) {
                startActivity(intent);
                return true;
            }
        }
        // The "http" prefix also covers https, so only other schemes are sent to an outside app.
        if (!url.startsWith("http")) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                // True is still returned, so the WebView does not try to load a scheme it cannot
                // handle.
                LOGGER.warn("handleUrl - no app for " + url, null);
            }
            return true;
        }
        return false;
    }

    /**
     * Whether the page now shown is on the host the activity was opened for. Call on the main
     * thread.
     */
    private boolean isPageTrusted() {
        // Ad pages are never trusted, whatever their host.
        if (webView == null || mode == MODE_AD) {
            return false;
        }
        Uri start = getIntent().getData();
        String current = webView.getUrl();
        // Compares only the hosts, ignoring case: a page opened on one host that has navigated to
        // another host is not trusted, while a different path on the same host is.
        return start != null && start.getHost() != null && current != null
                && start.getHost().equalsIgnoreCase(Uri.parse(current).getHost());
    }

    @Override
    public Dialog buildDialog(int id) {
        if (id == DIALOG_AUTH_FAILED) {
            // Both OK and cancel close the activity, since the page cannot be shown without
            // authentication.
            return new AlertDialog.Builder(this)
                    .setMessage(R.string.sign_in_issue)
                    .setPositiveButton(R.string.ok, (dialog, which) -> finish())
                    .setOnCancelListener(dialog -> finish())
                    .create();
        }
        if (id == R.string.webview_not_available) {
            return new AlertDialog.Builder(this)
                    .setMessage(R.string.webview_not_available)
                    .setPositiveButton(R.string.ok, (dialog, which) -> finish())
                    .create();
        }
        // Any other id is left to the base class.
        return super.buildDialog(id);
    }

    /**
     * Calls the page makes into the app.
     */
    final class PageBridge {

        /**
         * The page asks for the user's service level.
         */
        @JavascriptInterface
        public void requestUserInfo() {
            // Bridge methods are called off the main thread, so the host check and the work are
            // posted to the handler.
            handler.post(() -> {
                if (isPageTrusted()) {
                    // Run inline on the main thread, after the host check has passed.
                    new SendUserLevelRunnable(WebActivity.this).run();
                }
            });
        }

        /**
         * Saves the page's article into a notebook (a linked one when {@code toNotebook}).
         */
        @JavascriptInterface
        public void saveArticle(boolean toNotebook, String notebookGuid, String articleTitle, String articleUrl) {
            handler.post(() -> {
                if (!isPageTrusted()) {
                    return;
                }
                // Without an article url from the page, the clipUrl taken from EXTRA_CLIP_URL is
                // kept.
                if (articleUrl != null) {
                    clipUrl = articleUrl;
                }
                // The save runs on its own thread, started after clipUrl has been updated.
                new Thread(new SaveArticleRunnable(WebActivity.this, toNotebook, notebookGuid, articleTitle), "SaveArticle").start();
            });
        }
    }
}
